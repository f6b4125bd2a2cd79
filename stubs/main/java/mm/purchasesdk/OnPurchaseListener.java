package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the billing SDK's callback interface (outside code), written from IAPListener.
 */
public interface OnPurchaseListener
{
	public void onInitFinish(int code);
	public void onBillingFinish(int code, HashMap arg1);
	public void onQueryFinish(int code, HashMap arg1);
	public void onUnsubscribeFinish(int code);
	public void onBeforeDownload();
	public void onAfterDownload();
	public void onBeforeApply();
	public void onAfterApply();
}
