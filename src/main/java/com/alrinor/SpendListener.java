/*
 * Relays a spend request's outcome to the STMListener held by BalanceSyncListener, adding the
 * saved trade id and new total on success.
 */
package com.alrinor;

class SpendListener
  implements SMListener
{
  final BalanceSyncListener parent;
  final String tradeId;

  SpendListener(BalanceSyncListener parent, String tradeId)
  {
    this.parent = parent;
    this.tradeId = tradeId;
  }

  @Override
  public void sMF(String message)
  {
    this.parent.listener.sTMF(message);
  }

  @Override
  public void sMS(long total)
  {
    this.parent.listener.sTMS(this.tradeId, total);
  }
}
