// Stand-in for the app store's in-app purchase service, which can't be had here: every product
// answers unpaid, and only a test's own call to setPaid makes one paid.
package appstore;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class AppStore {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static final Set<String> paid = new HashSet<>();

    private AppStore() {
    }

    /** For tests only: the answer the store gives for productId from now on. */
    public static synchronized void setPaid(String productId, boolean isPaid) {
        if (isPaid) {
            paid.add(productId);
        } else {
            paid.remove(productId);
        }
    }

    public static synchronized boolean isPurchased(String productId) {
        return paid.contains(productId);
    }

    /** Asks for productId; the answer comes later on the main thread, as the store's would. */
    public static void purchase(final String productId, final PurchaseListener listener) {
        final boolean answer = isPurchased(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, answer);
            }
        });
    }
}
