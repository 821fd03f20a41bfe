package com.alrinor;

import android.content.Context;

import java.util.UUID;

/**
 * The coin balance, kept in the SDK's preferences. Each success callback carries the new balance.
 */
public final class CoinWallet
{
  static final String balanceKey = "total_money";

  static long balance(Context context)
  {
    // A balance never stored reads as 0. A stored value that is not a long throws
    // NumberFormatException.
    return Long.parseLong(DeviceUtils.getPref(context, balanceKey, "0"));
  }

  // Reports the balance with a fresh trade id for the operation
  public static synchronized void getTotalMoney(Context context, GTMListener listener)
  {
    listener.gTMS(UUID.randomUUID().toString(), balance(context));
  }

  public static synchronized void giveMoney(Context context, int amount, GMListener listener)
  {
    long total = balance(context) + amount;
    DeviceUtils.setPref(context, balanceKey, String.valueOf(total));
    listener.gMS(total);
  }

  public static synchronized void spendMoney(Context context, int amount, SMListener listener)
  {
    long total = balance(context);
    // On a shortfall the stored balance stays as it was, and only sMF is called.
    if (total < amount)
    {
      listener.sMF("balance " + total + " is less than " + amount);
      return;
    }
    total -= amount;
    DeviceUtils.setPref(context, balanceKey, String.valueOf(total));
    listener.sMS(total);
  }

  // Brings the balance to the given amount; the trade id reported by getTotalMoney reaches sTMS
  public static void setTotalMoney(Context context, int amount, STMListener listener)
  {
    // This method is not synchronized itself. The lock is held only while getTotalMoney runs.
    getTotalMoney(context, new BalanceSyncListener(amount, context, listener));
  }
}
