package com.alrinor;

class GiveListener
  implements GMListener
{
  final BalanceSyncListener parent;
  final String tradeId;

  GiveListener(BalanceSyncListener paramBalanceSyncListener, String paramString)
  {
    this.parent = paramBalanceSyncListener;
    this.tradeId = paramString;
  }

  @Override
  public void gMF(String paramString)
  {
    this.parent.listener.sTMF(paramString);
  }

  @Override
  public void gMS(long paramLong)
  {
    this.parent.listener.sTMS(this.tradeId, paramLong);
  }
}
