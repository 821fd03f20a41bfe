/*
 * Relays a give request's outcome to the STMListener held by BalanceSyncListener, adding the saved
 * trade id and new total on success.
 */
package com.alrinor;

class GiveListener
  implements GMListener
{
  final BalanceSyncListener parent;
  final String tradeId;

  GiveListener(BalanceSyncListener parent, String tradeId)
  {
    this.parent = parent;
    this.tradeId = tradeId;
  }

  @Override
  public void gMF(String message)
  {
    this.parent.listener.sTMF(message);
  }

  @Override
  public void gMS(long total)
  {
    this.parent.listener.sTMS(this.tradeId, total);
  }
}
