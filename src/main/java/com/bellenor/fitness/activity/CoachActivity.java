/*
 * Shows one coach's profile and comments, and runs the purchase flow that ends in a WeChat Pay
 * request. onCreate reads the coach and plan ids, then getComment loads a CoachBean that fills the
 * list header and sets whether the buy button is enabled. Buying chains several callbacks in
 * order: the pre-pay dialog, the capacity check, saving the buyer's details, then GetPrepayIdTask.
 * That task sends a signed unified-order XML from a worker thread, parses the XML reply and, back
 * on the UI thread, signs and sends the PayReq. The fields req and resultunifiedorder carry state
 * between these steps.
 */
package com.bellenor.fitness.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellenor.fitness.R;
import com.bellenor.fitness.adapter.CoachAdapter;
import com.bellenor.fitness.bean.AddCommentBean;
import com.bellenor.fitness.bean.CoachBean;
import com.bellenor.fitness.bean.CoachMaxUserBean;
import com.bellenor.fitness.constant.PlanApplication;
import com.bellenor.fitness.dialog.CommentDialog;
import com.bellenor.fitness.dialog.PrePayDialog;
import com.bellenor.fitness.net.PlanHttpRestClient;
import com.bellenor.fitness.net.PlanJsonResponseHandler;
import com.bellenor.fitness.utils.MD5;
import com.bellenor.fitness.utils.PlanSharedPref;
import com.bellenor.fitness.utils.UIUtils;
import com.bellenor.fitness.utils.Util;
import com.bellenor.fitness.utils.ZHLOG;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every server call goes through the shared client and sends the saved xtoken with a JSON body;
 * each response handler updates the views directly.
 */
public class CoachActivity extends BaseActivity{
	

	private ListView mLvListView;
	private View mHeaderView;
	private View mFooterView;
	private ImageView mIvCoverimg;
	private TextView mTvPrice;
	private TextView mTvTitle;
	private TextView mTvBuy;

	private ImageView mIvHeader;
	private TextView mTvName;
	private TextView mTvType;
	private TextView mTvSexOld;
	private TextView mTvHeightWeight;
	private TextView mTvDuration;
	private TextView mTvIntro;
	
	/**
	 * Stays null until the first getComment succeeds; the buy handler and genProductArgs read
	 * price from it.
	 */
	CoachBean mCoachBean;
	private TextView mTvComment;
	private CoachAdapter mAdapter;
	/**
	 * Paging state read and written only by getComment; mHasMore == 0 makes a type 2 call return
	 * at once.
	 */
	private boolean mIsLoading = false;
	private int mHasMore = 0;
	private int mLastCid = 0;
	private int mType = 0;
	private PrePayDialog dialog;
	private ImageView mIvBackLeft;
	private TextView mTvCoachName;
	private int mPid;
	private StringBuilder sb = new StringBuilder();
	/**
	 * Created while the instance is being constructed, before onCreate, so it is bound to this
	 * activity from the start.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private PayReq req;
	CommentDialog mCommentDialog;
	private int mCoachId;
	private String mNonceStr;
	/**
	 * Written by GetPrepayIdTask.onPostExecute just before genPayReq reads prepay_id from it.
	 */
	private Map<String, String> resultunifiedorder;
	private String mCoachName;
	/**
	 * Base of the payment callback URL; genProductArgs appends the buyer, plan and coach ids to
	 * it.
	 */
	private String mNotifyUrl = "https://203.0.113.10/bellenor/index.php/home/Callback/weixinPay";
	private String mOutTradNo;
	private PlanHttpRestClient client;
	/**
	 * Set when the comment dialog is opened; the next successful getComment scrolls to the last
	 * item and clears it.
	 */
	private boolean mbIsCommented = false;

	public CoachActivity() {
		super();
		client = PlanHttpRestClient.getInstance();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach);

		initData();

		initView();

		// Type 0 resets paging and loads the coach details together with the comments.
		getComment(0);

	}
	/**
	 * Expects the launching intent to carry coachid, pid and coachname extras; getExtras()
	 * returning null would throw here.
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		mCoachId = extras.getInt("coachid");
		mPid = extras.getInt("pid");
		mCoachName = extras.getString("coachname");
		
		req = new PayReq();
		msgApi.registerApp("YOUR_WX_APP_ID");
		dialog = new PrePayDialog(this);

		mCommentDialog = new CommentDialog(CoachActivity.this);
		mCommentDialog.setSendListener(new CommentDialog.BtnSendClickListener() {

			@Override
			public void onBtnClick(Dialog dialog, int id, String content, int uid,
					int coachid) {
				// An empty comment is ignored and the dialog stays open, so nothing is posted.
				if (TextUtils.isEmpty(content))
					return;
				addCommentContent(uid, coachid, content);
			}
		});
	}
	/**
	 * Posts a comment. Code 0 reloads the whole coach page so the new comment shows, code 1 means
	 * the server found no purchase, and any other success code leaves the dialog open with no
	 * message.
	 */
	protected void addCommentContent(int uid, int coachid, String content) {
		RequestParams params = new RequestParams();
		String token = PlanSharedPref.getInstance(this).readString("xtoken");
		params.put("xtoken", token);
		params.put("uid",uid);
		params.put("coachid",coachid);
		params.put("content",content);
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/Comment/addComment";
		client.post(this, url, params, new PlanJsonResponseHandler<AddCommentBean>(AddCommentBean.class) {

			@Override
			public void success(int code, AddCommentBean t, String msg) {
				if (code == 0) {//成功
					mCommentDialog.dismiss();
					UIUtils.showShortToast("评价成功");
					getComment(0);
				}else if(code == 1){
					mCommentDialog.dismiss();
					UIUtils.showLongToast("你没有购买过教练的服务，不可以评论");
				}
			}

			@Override
			public void failure(int code, Throwable t) {
				mCommentDialog.dismiss();
				UIUtils.showShortToast("网络不能访问");
			}

			@Override
			public void error(int httpStatuCode, int code, String msg,
					String usermsg) {
				mCommentDialog.dismiss();
				UIUtils.showShortToast("评价失败");
			}
		});
	}
	private void initView() {
		mLvListView = (ListView) findViewById(R.id.lv_coach_message);
		//添加头 尾;
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.coach_head_view, mLvListView,false);
		mFooterView = LayoutInflater.from(this).inflate(R.layout.coach_footer_view, mLvListView,false);
		// Header and footer are added here, before any adapter exists; getComment only calls
		// setAdapter later, in its callback.
		mLvListView.addFooterView(mFooterView);
		mLvListView.addHeaderView(mHeaderView);

		mIvCoverimg = (ImageView) mHeaderView.findViewById(R.id.iv_coachheader_coverimg);
		mTvPrice = (TextView) mHeaderView.findViewById(R.id.tv_coach_headeview_price);
		mTvTitle = (TextView) mHeaderView.findViewById(R.id.tv_headeview_title);
		mTvBuy = (TextView) mHeaderView.findViewById(R.id.tv_headview_buy);

		mIvHeader = (ImageView) mHeaderView.findViewById(R.id.iv_headview_header);
		mTvName = (TextView) mHeaderView.findViewById(R.id.tv_headview_name);
		mTvType = (TextView) mHeaderView.findViewById(R.id.tv_headview_type);
		mTvSexOld = (TextView) mHeaderView.findViewById(R.id.tv_headview_sex_old);
		mTvHeightWeight = (TextView) mHeaderView.findViewById(R.id.tv_headview_height_weight);
		mTvDuration = (TextView) mHeaderView.findViewById(R.id.tv_headview_duration);
		mTvIntro = (TextView) mHeaderView.findViewById(R.id.tv_headview_intro);

		//评论 
		mTvComment = (TextView) mHeaderView.findViewById(R.id.tv_ask_comment);
		mIvBackLeft = (ImageView) findViewById(R.id.iv_back_left);
		mTvCoachName = (TextView) findViewById(R.id.tv_coach_name);

		mTvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 教练信息还没有加载
				if (mCoachBean == null)
					return;
				// The tag is set to t.status in the same callback that assigns mCoachBean, so
				// after the null check above it holds an Integer: 1 means full, anything else
				// allows buying.
				int status = (Integer) mTvBuy.getTag();
				if (status == 1) {
					String name = mTvCoachName.getText().toString().trim();
					String msg = name + "教练已经满员，请选择其它教练";
					UIUtils.showLongToast(msg);
				} else {
					
					// Prefills the pre-pay dialog with the details saved by the last successful
					// updateUserPayInfo.
					String userName = PlanSharedPref.getInstance(CoachActivity.this).readString("name");
					String userPhone = PlanSharedPref.getInstance(CoachActivity.this).readString("phone");
					int gender = PlanSharedPref.getInstance(CoachActivity.this).readInt("gender");
					
					dialog.setMoney(mCoachBean.price);
					dialog.setName(userName);
					dialog.setPhone(userPhone);
					dialog.setGender(gender);
					// Confirming the dialog does not pay yet; it first asks the server whether the
					// coach still has room.
					dialog.setBtnListener(new PrePayDialog.BtnClickListener() {
						@Override
						public void onBtnClick(Dialog dialog, int id) {
							CoachActivity.this.checkCoachMaxUser();
						}
					});

					dialog.show();
				}
			}
		});

		mIvBackLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTvComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that a comment may follow, so the reload after sending jumps to the end of
				// the list.
				mbIsCommented = true;
				mCommentDialog.setCoachName(mCoachName);
				mCommentDialog.setUid(PlanSharedPref.getInstance(CoachActivity.this).readInt("uid"));
				mCommentDialog.setCoachid(mCoachId);
				mCommentDialog.show();
			}
		});

	}

	/**
	 * Second step of buying. is_max 0 continues to payment, and is_max 1 sets the button to full
	 * and its tag to 1, so later clicks only show the full-coach toast.
	 */
	private void checkCoachMaxUser() {
		dialog.dismiss();
		String token = PlanSharedPref.getInstance(CoachActivity.this).readString("xtoken");

		RequestParams params = new RequestParams();
		params.put("xtoken", token);
		params.put("coachid",mCoachId);
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/Order/checkCoachMaxUsers";
		client.post(this, url, params,new PlanJsonResponseHandler<CoachMaxUserBean>(CoachMaxUserBean.class) {

			@Override
			public void success(int code, CoachMaxUserBean t, String msg) {
				if (t.is_max == 0) {
					onWeiXinPay();
				}else if(t.is_max == 1){
					mTvBuy.setText("满员");
					mTvBuy.setTag(1);
				}
			}

			@Override
			public void failure(int httpstatucode, Throwable t) {
				UIUtils.showShortToast(t.getMessage());
			}

			@Override
			public void error(int httpStatuCode, int code, String msg, String usermsg) {
				UIUtils.showShortToast(usermsg);
			}
		});
	}

	private void onWeiXinPay() {
		updateUserPayInfo();
	}

	/**
	 * Third step: sends the name, phone and gender entered in the dialog. Only after an HTTP
	 * success are they saved locally and the prepay order started, so a failed save never reaches
	 * payment.
	 */
	private void updateUserPayInfo() {
		dialog.getMoney();
		String name = dialog.getName();
		String phone = dialog.getPhone();
		int gender = dialog.getGender();
		
		RequestParams params = new RequestParams();
		params.put("xtoken",PlanSharedPref.getInstance(CoachActivity.this).readString("xtoken"));
		params.put("uid", PlanSharedPref.getInstance(CoachActivity.this).readInt("uid"));
		params.put("name", name);
		params.put("phone", phone);
		params.put("gender", gender);
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/User/updateUserPayInfo";
		client.post(this, url, params,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] head, String json) {
				// The response body is not read; any success status continues the flow.
				PlanSharedPref.getInstance(CoachActivity.this).saveValue("name", name);
				PlanSharedPref.getInstance(CoachActivity.this).saveValue("phone", phone);
				PlanSharedPref.getInstance(CoachActivity.this).saveValue("gender", gender);
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
				getPrepayId.execute();
			}

			@Override
			public void onFailure(int httpstatucode, Header[] head, String json, Throwable t) {
				Toast.makeText(CoachActivity.this, json, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Loads the coach details and comment list. type 0 and 1 reset mLastCid, and type 2 stops
	 * early when mHasMore is 0.
	 */
	private void getComment(int type) {
		mIsLoading = true;
		if (type == 0){
			mLastCid = 0;
		} else if (type == 1) {
			mLastCid = 0;
		} else if (type == 2){
			if (mHasMore == 0) {  //到底部
				mIsLoading = false;
				return;
			}
		}


		RequestParams params = new RequestParams();
		String token = PlanSharedPref.getInstance(this).readString("xtoken");
		params.put("xtoken", token);
		params.put("coachid",mCoachId);
		params.put("pid",mPid);
		params.setUseJsonStreamer(true);

		String url = "https://203.0.113.10/bellenor/index.php/home/Coach/getComment";
		client.post(this, url, params, new PlanJsonResponseHandler<CoachBean>(CoachBean.class) {

			@Override
			public void success(int code, CoachBean t, String msg) {
				// Each success replaces the bean and builds a new adapter, so the list is rebuilt
				// rather than appended to.
				mCoachBean = t;

				// Sets width and height both to the screen width, so the cover image is a square
				// the width of the screen.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvCoverimg.getLayoutParams();
				layoutParams.width = PlanApplication.screenWidth;
				layoutParams.height = PlanApplication.screenWidth;
				ImageLoader.getInstance().displayImage(t.publicimg,mIvCoverimg,PlanApplication.options_normal_h);
				// Stores the status as the buy button's tag, which the click handler reads instead
				// of the bean.
				mTvBuy.setTag(t.status);
				//购买状态：0 可购买，1 满员
				if(t.status == 0){
					mTvBuy.setText("购买");
				}else if(t.status == 1){
					mTvBuy.setText("满员");
				}
				
				mTvPrice.setText(t.price + "");
				mTvTitle.setText(t.plan_name + "\n制定个性化服务");

				ImageLoader.getInstance().displayImage(t.header,mIvHeader, PlanApplication.options_circle);
				mTvName.setText(t.name);
				mTvCoachName.setText(t.name);
				mTvType.setText(t.type == 1 ? "健身教练" : "营养师");

				String sexOld = "";
				// Gender 0 shows the male label; any other value shows the female label.
				if (t.gender == 0) {
					sexOld = "男  " + t.age +" 岁";
				}else{
					sexOld = "女  " + t.age +" 岁";
				}
				mTvSexOld.setText(sexOld);

				String heightWeight = t.height +"cm" + "/" + t.weight + "kg";
				mTvHeightWeight.setText(heightWeight);

				mTvDuration.setText("执教" + t.duration + "年");
				mTvIntro.setText(t.intro);

				// The adapter takes the whole bean and builds its rows from it.
				mAdapter = new CoachAdapter(CoachActivity.this,t);
				mLvListView.setAdapter(mAdapter);
				if (mbIsCommented){
					mbIsCommented = false;
					mLvListView.setSelection(mAdapter.getCount()-1);
				}
			}

			@Override
			public void failure(int httpstatucode, Throwable t) {
				Toast.makeText(CoachActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void error(int httpStatuCode, int code, String msg, String usermsg) {
				Toast.makeText(CoachActivity.this, usermsg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Builds the unified-order body on the worker thread. It makes a fresh nonce and trade number,
	 * saves the nonce locally, signs the parameters and returns them as XML; any exception gives
	 * null.
	 */
	private String genProductArgs() {
		StringBuffer xml = new StringBuffer();
		try {
			mNonceStr = genNonceStr();
			mOutTradNo = genOutTradNo();
			PlanSharedPref.getInstance(this).saveValue("noncestr",mNonceStr);

			//统一下单参数构建
			int uid = PlanSharedPref.getInstance(this).readInt("uid");
			// For example, uid 7, pid 3 and coach 12 add the suffix /uid/7/pid/3/coachid/12 to
			// mNotifyUrl.
			String notifyUrl = mNotifyUrl + "/uid/" + uid + "/pid/" + mPid + "/coachid/" + mCoachId;
			xml.append("</xml>");
			// Parameters are added in ascending name order, and genPackageSign joins them in list
			// order without sorting, so a new parameter must go in its sorted place.
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", "PLAN"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", mNonceStr));
			//通知url
			packageParams.add(new BasicNameValuePair("notify_url", notifyUrl));
			packageParams.add(new BasicNameValuePair("out_trade_no", mOutTradNo));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
			//测试金额
			
			if (mCoachId == 34 || mCoachId == 50){
				packageParams.add(new BasicNameValuePair("total_fee", "1"));
			}else{
				// The price is multiplied by 100; an int price of 199 gives the string 19900.
				packageParams.add(new BasicNameValuePair("total_fee", mCoachBean.price*100 + ""));
			}
			
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			String sign = genPackageSign(packageParams);
			// The sign is appended only after it is computed, so it is not part of its own input.
			packageParams.add(new BasicNameValuePair("sign", sign));

			String xmlstring = toXml(packageParams);

			return xmlstring;

		} catch (Exception e) {
			String errMsg = e.getMessage();
			ZHLOG.d("weixinzhifu", "err=" + errMsg);
			UIUtils.showShortToast(e.getMessage());
			return null;
		}
	}
	/**
	 * Returns the MD5 digest of a random integer from 0 to 9999 written in decimal.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());

	}
	/**
	 * Unix time in whole seconds; for example, 1234567 ms gives 1234.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());

	}
	/**
	 * Joins the pairs as name=value&, in list order, then adds key= and the key, and returns the
	 * MD5 digest in upper case.
	 */
	private String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");

		String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",packageSign);
		return packageSign;
	}
	/**
	 * Uses the same scheme as genPackageSign for the client-side PayReq signature, and also
	 * appends the signed string to the activity's sb field.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_API_KEY");

		this.sb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",appSign);
		return appSign;
	}

	/**
	 * Fourth step of buying. The network call runs in doInBackground, and the PayReq is built and
	 * sent in onPostExecute on the UI thread.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {
		private ProgressDialog dialog;
		private StringBuffer sb = new StringBuffer();
		
		@Override
		protected void onPreExecute() {
			// Shows a blocking progress dialog while the prepay order is requested; onPostExecute
			// dismisses it.
			dialog = ProgressDialog.show(CoachActivity.this, "提示","正在获取预支付订单...");
		}
		
		@Override
		protected void onPostExecute(Map<String,String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The parsed reply is stored in the field because genPayReq reads it from there
			// instead of taking a parameter.
			resultunifiedorder = result;
			genPayReq();
			sendPayReq();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String,String> doInBackground(Void... params) {
			
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = genProductArgs();
			
			Log.e("orion",entity);
			
			// Sends the signed XML and decodes the reply bytes with the platform default charset.
			byte[] buf = Util.httpPost(url, entity);
			
			String content = new String(buf);
			Log.e("orion", content);
			Map<String,String> xml = decodeXml(content);
			
			return xml;
		}
	}
	/**
	 * Flattens a one-level XML reply into a map from element name to text, skipping the root xml
	 * element. For example, <xml><prepay_id>p1</prepay_id></xml> gives {prepay_id=p1}, and a
	 * repeated name keeps its last value.
	 */
	public  Map<String,String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName=parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					
					// nextText leaves the parser on the element's end tag, so the following next()
					// moves on to the next sibling.
					if ("xml".equals(nodeName) == false) {
						xml.put(nodeName,parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
			
			return xml;
		} catch (Exception e) {
			Log.e("orion",e.toString());
		}
		// Reached only when parsing throws, so callers get null instead of a partial map.
		return null;

	}
	
	
	/**
	 * Wraps each pair as <name>value</name> inside <xml>, in list order; for example, appid=A
	 * gives <xml><appid>A</appid></xml>.
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<"+params.get(i).getName()+">");


			sb.append(params.get(i).getValue());
			sb.append("</"+params.get(i).getName()+">");
		}
		sb.append("</xml>");

		return sb.toString();
	}
	/**
	 * Fills the PayReq with the prepay_id from the order reply, plus a new nonce and timestamp
	 * that differ from those used in the order.
	 */
	private void genPayReq() {
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_MCH_ID";
		req.prepayId =  resultunifiedorder.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr= genNonceStr();
		req.timeStamp= String.valueOf(genTimeStamp());

		// These six names with their values are also in ascending order, as genAppSign requires.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
	}
	/**
	 * Registers the app again before sending; this is the last step of the purchase chain.
	 */
	private void sendPayReq() {
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}
}
