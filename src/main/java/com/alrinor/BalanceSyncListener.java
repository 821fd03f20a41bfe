/*
 * Receives a balance query and moves the balance to the requested amount. It gives the shortfall
 * or spends the excess through CoinWallet, or reports at once when they match. Failure text goes
 * straight to the wrapped STMListener.
 */
package com.alrinor;

import android.content.Context;

final class BalanceSyncListener
  implements GTMListener
{
  final int amount;
  final Context context;
  final STMListener listener;

  BalanceSyncListener(int amount, Context context, STMListener listener)
  {
    this.amount = amount;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void gTMF(String message)
  {
    this.listener.sTMF(message);
  }

  // Brings the balance to the target amount before reporting success
  @Override
  public void gTMS(String tradeId, long total)
  {
    // The total is narrowed to int. Only one branch runs, since balance is not changed here. For
    // example, amount 100 and total 70 gives 30 through GiveListener.
    int balance = (int)total;
    if (this.amount > balance)
      CoinWallet.giveMoney(this.context, this.amount - balance, new GiveListener(this, tradeId));
    if (balance == this.amount)
      this.listener.sTMS(tradeId, total);
    if (balance > this.amount)
      CoinWallet.spendMoney(this.context, balance - this.amount, new SpendListener(this, tradeId));
  }
}
