package com.alrinor;

public interface GMListener
{
  void gMF(String paramString);

  void gMS(long paramLong);
}
