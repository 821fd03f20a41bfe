package com.alrinor;

public interface STMListener
{
  void sTMF(String paramString);

  void sTMS(String paramString, long paramLong);
}
