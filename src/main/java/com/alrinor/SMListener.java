package com.alrinor;

public interface SMListener
{
  void sMF(String paramString);

  void sMS(long paramLong);
}
