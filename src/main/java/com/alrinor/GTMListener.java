package com.alrinor;

/**
 * CoinWallet.getTotalMoney calls only gTMS, with a fresh random UUID.
 */
public interface GTMListener
{
  void gTMF(String message);

  void gTMS(String tradeId, long total);
}
