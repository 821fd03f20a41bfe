package com.alrinor;

public interface GTMListener
{
  void gTMF(String paramString);

  void gTMS(String paramString, long paramLong);
}
