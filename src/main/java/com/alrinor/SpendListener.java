package com.alrinor;

class SpendListener
  implements SMListener
{
  final BalanceSyncListener parent;
  final String tradeId;

  SpendListener(BalanceSyncListener paramBalanceSyncListener, String paramString)
  {
    this.parent = paramBalanceSyncListener;
    this.tradeId = paramString;
  }

  @Override
  public void sMF(String paramString)
  {
    this.parent.listener.sTMF(paramString);
  }

  @Override
  public void sMS(long paramLong)
  {
    this.parent.listener.sTMS(this.tradeId, paramLong);
  }
}
