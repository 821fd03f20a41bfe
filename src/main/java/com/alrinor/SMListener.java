package com.alrinor;

/**
 * CoinWallet.spendMoney calls sMF on a shortfall, and otherwise sMS with the remaining balance.
 */
public interface SMListener
{
  void sMF(String message);

  void sMS(long total);
}
