package com.alrinor;

import android.content.Context;

final class BalanceSyncListener
  implements GTMListener
{
  final int amount;
  final Context context;
  final STMListener listener;

  BalanceSyncListener(int paramInt, Context paramContext, STMListener paramSTMListener)
  {
    this.amount = paramInt;
    this.context = paramContext;
    this.listener = paramSTMListener;
  }

  @Override
  public void gTMF(String paramString)
  {
    this.listener.sTMF(paramString);
  }

  // Brings the balance to the target amount before reporting success
  @Override
  public void gTMS(String paramString, long paramLong)
  {
    int i = (int)paramLong;
    if (this.amount > i)
      CoinWallet.giveMoney(this.context, this.amount - i, new GiveListener(this, paramString));
    if (i == this.amount)
      this.listener.sTMS(paramString, paramLong);
    if (i > this.amount)
      CoinWallet.spendMoney(this.context, i - this.amount, new SpendListener(this, paramString));
  }
}
