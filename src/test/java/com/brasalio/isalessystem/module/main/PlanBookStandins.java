package com.brasalio.isalessystem.module.main;

import java.io.Closeable;
import java.net.BindException;

import standin.BackendServer;
import standin.PlanBookCalls;
import standin.PlanBookServer;
import standin.StandinTls;

/** The backend and plan-book stand-ins for a test (the build maps planbook.example to 127.0.0.1 and trusts its certificate). */
public class PlanBookStandins implements Closeable {

    public final BackendServer backend = new BackendServer();
    public final PlanBookServer planBooks = openPlanBookServer();

    public PlanBookStandins() throws Exception {
        System.setProperty("isales.api.url", backend.url());
        PlanBookCalls.HOT_TYPES.clear();
        PlanBookCalls.HOT_PRODUCTS.clear();
        PlanBookCalls.SEED_IDS.clear();
        PlanBookCalls.SEARCHES.clear();
    }

    /** Port 443 may be held a moment by a test run in another checkout: retries for up to 30 s. */
    private static PlanBookServer openPlanBookServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new PlanBookServer(StandinTls.context(), 443);
            } catch (BindException e) {
                if (i == 150) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    public void close() {
        backend.close();
        planBooks.close();
        System.clearProperty("isales.api.url");
    }
}
