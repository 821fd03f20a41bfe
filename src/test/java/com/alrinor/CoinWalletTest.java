package com.alrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinWalletTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final List<String> tradeIds = new ArrayList<>();

    private final GTMListener total = new GTMListener() {
        public void gTMF(String reason) { calls.add("gTMF"); }
        public void gTMS(String tradeId, long balance) { tradeIds.add(tradeId); calls.add("gTMS " + balance); }
    };
    private final GMListener give = new GMListener() {
        public void gMF(String reason) { calls.add("gMF"); }
        public void gMS(long balance) { calls.add("gMS " + balance); }
    };
    private final SMListener spend = new SMListener() {
        public void sMF(String reason) { calls.add("sMF"); }
        public void sMS(long balance) { calls.add("sMS " + balance); }
    };
    private final STMListener set = new STMListener() {
        public void sTMF(String reason) { calls.add("sTMF"); }
        public void sTMS(String tradeId, long balance) { tradeIds.add(tradeId); calls.add("sTMS " + balance); }
    };

    @Test
    public void balanceIsGivenSpentAndSet() {
        // Each call reports before it returns, so the listener order below is the call order. The
        // wallet starts at 0.
        CoinWallet.getTotalMoney(context, total);
        CoinWallet.giveMoney(context, 100, give);
        CoinWallet.spendMoney(context, 30, spend);
        CoinWallet.spendMoney(context, 500, spend);
        CoinWallet.getTotalMoney(context, total);
        CoinWallet.setTotalMoney(context, 200, set);
        CoinWallet.setTotalMoney(context, 50, set);
        CoinWallet.setTotalMoney(context, 50, set);
        CoinWallet.getTotalMoney(context, total);
        // Spending 500 from 70 fails and leaves the balance at 70. Setting the same total twice
        // still succeeds both times.
        assertEquals(List.of("gTMS 0", "gMS 100", "sMS 70", "sMF", "gTMS 70", "sTMS 200", "sTMS 50", "sTMS 50", "gTMS 50"),
                calls);
        // Three total reads and three sets each give a fresh trade id, six distinct in all.
        assertEquals(6, tradeIds.stream().distinct().count());
        // Index 2 is the first setTotalMoney call, so a set must produce a non-empty id.
        assertNotEquals("", tradeIds.get(2));
    }
}
