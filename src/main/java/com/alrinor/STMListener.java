package com.alrinor;

/**
 * CoinWallet.setTotalMoney passes this listener on through BalanceSyncListener.
 */
public interface STMListener
{
  void sTMF(String message);

  void sTMS(String tradeId, long total);
}
