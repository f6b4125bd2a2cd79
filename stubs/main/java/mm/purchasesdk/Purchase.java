package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the billing service (outside code that can't be had here), written from its callers.
 * Init always finishes; an order is never paid: it answers NOT_PAID with the order's paycode.
 */
public class Purchase
{
	public static final int INIT_OK = 100;		//初始化完成
	public static final int NOT_PAID = 401;		//未付费
	
	private static Purchase s_Purchase = null;
	
	public static Purchase getInstance()
	{
		if ( s_Purchase == null )
		{
			s_Purchase = new Purchase();
		}
		return s_Purchase;
	}
	
	public void init(Context context, OnPurchaseListener listener)
	{
		listener.onInitFinish(INIT_OK);
	}
	
	public void order(Context context, String paycode, OnPurchaseListener listener)
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("Paycode", paycode);
		listener.onBillingFinish(NOT_PAID, result);
	}
	
	public static String getReason(int code)
	{
		switch ( code )
		{
		case INIT_OK:
			return "计费替身已就绪";
		case NOT_PAID:
			return "未付费(计费替身不收款)";
		}
		return "未知状态 " + code;
	}
}
