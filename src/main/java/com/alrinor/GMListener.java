package com.alrinor;

/**
 * CoinWallet.giveMoney calls only gMS, and passes it the new total.
 */
public interface GMListener
{
  void gMF(String message);

  void gMS(long total);
}
