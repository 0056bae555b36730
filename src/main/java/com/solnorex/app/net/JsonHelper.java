/*
 * Turns the JSON text returned by HttpNet's request methods into the app's data objects, one
 * public method per server call. Most methods pass their arguments straight to the HttpNet method
 * of the matching name, parse the reply into the shared obj field, and map it with one Gson
 * instance onto a data class. The payment, order-creation and time-list methods read a successful
 * reply by hand instead: they compare Code with SUCCESS_CODE, copy out the fields they need, and
 * fall back to plain Gson mapping for any other code. Callers reach the helper only through
 * instance(), which creates one shared object on first use.
 */
package com.solnorex.app.net;

import com.solnorex.app.data.AdMsg;
import com.solnorex.app.data.CheckNewVersion;
import com.solnorex.app.data.CityList;
import com.solnorex.app.data.LoginMsg;
import com.solnorex.app.data.MoreServiceList;
import com.solnorex.app.data.MyContent;
import com.solnorex.app.data.Order;
import com.solnorex.app.data.RecommendedShop;
import com.solnorex.app.data.RecommendedTechnicians;
import com.solnorex.app.data.ResultMsg;
import com.solnorex.app.data.ShopDetailInfo;
import com.solnorex.app.data.Shops;
import com.solnorex.app.data.TechnicianDetailInfo;
import com.solnorex.app.data.TechnicianList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class JsonHelper {
	
	// 服务器返回标识对于全局变量的定义
	public static final String LOGIN_CODE = "108";
	/**
	 * Compared with the reply's Code through getAsString, so a JSON number 200 and the JSON string
	 * "200" both match.
	 */
	public static final String SUCCESS_CODE = "200";
	public static final String FAILED_CODE = "0001";
	
	
	/**
	 * Built once in the constructor and reused by every method to map parsed replies onto data
	 * classes.
	 */
	private Gson gson;
	/**
	 * Holds the most recently parsed reply. Each method assigns it and reads it back at once, so
	 * no method depends on a value left by an earlier call.
	 */
	private JsonObject obj;
	
	/**
	 * Created lazily by instance(). Because the constructor is private, this is the only instance.
	 */
	private static JsonHelper instance;
	
	private JsonHelper() {
		gson = new Gson();
	}
	
	/**
	 * 单例实现获得 JsonHelper 实例。
	 * @return
	 */
	public static synchronized JsonHelper instance() {
		// The method is synchronized, so two threads that call it for the first time at the same
		// moment still get the same object.
		if (instance == null) {
			instance = new JsonHelper();
		}
		return instance;
	}
	
	/**
	 * 登陆
	 * @param username
	 * @param password
	 * @return	返回值状态码：200正常  108登陆失败
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public LoginMsg login(String username, String password) throws ClientProtocolException, IOException {
		// The cast needs a JSON object at the top of the reply; a top-level array or primitive
		// throws ClassCastException before Gson runs.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().login(username,password));
		return gson.fromJson(obj, LoginMsg.class);
	}
	
	/**
	 * 发送验证码，注册
	 * @param phoneNumber
	 * @param validType
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg getPhoneCode(String phoneNumber, String validType) throws ClientProtocolException, IOException {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().getPhoneCode(phoneNumber,validType));
		return gson.fromJson(obj, ResultMsg.class);
	}
	
	/**
	 * 检测填充的验证码是否正确
	 * @param code
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg verifyPhoneCode(String code) throws ClientProtocolException, IOException {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().verifyPhoneCode(code));
		return gson.fromJson(obj, ResultMsg.class);
	}
	
	/**
	 * 注册
	 * @param phone
	 * @param pwd
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public ResultMsg registration(String phone, String pwd) throws ClientProtocolException, IOException {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().registration(phone,pwd));
		return gson.fromJson(obj, ResultMsg.class);
	}
	
	/**
	 * 拿到城市名称列表
	 * @param cur
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public CityList getCityList(String cur) throws ClientProtocolException, IOException {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().getCityList(cur));
		return gson.fromJson(obj, CityList.class);
	}
	
	/**
	 * 主界面广告界面
	 * @return
	 */
	public AdMsg Advertisement() {
		// Unlike login, this declares no checked exceptions, which compiles only because
		// HttpNet.Advertisement declares none either.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().Advertisement());
		return gson.fromJson(obj, AdMsg.class);
	}
	
	/**
	 * 主界面推荐商铺
	 * @return
	 */
	public RecommendedShop recommendedShop() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().recommendedShop());
		return gson.fromJson(obj, RecommendedShop.class);
	}
	
	/**
	 * 推荐的技师列表
	 * @return
	 */
	public RecommendedTechnicians recommendedTechnicians() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().recommendedTechnicians());
		return gson.fromJson(obj, RecommendedTechnicians.class);
	}
	/**
	 * 获得商铺列表
	 * @param regionCode
	 * @param businessDistrictCode
	 * @return
	 */
	public Shops searchShops(String regionCode, String businessDistrictCode) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().searchShops(regionCode, businessDistrictCode));
		return gson.fromJson(obj, Shops.class);
	}
	/**
	 * 获得区域列表
	 * @return
	 */
	public ResultMsg regions() {
		// The region list is mapped onto the generic ResultMsg rather than onto a class of its
		// own, as are many of the calls below.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().regions());
		return gson.fromJson(obj, ResultMsg.class);
	}
	/**
	 * 获得商圈列表
	 * @return
	 */
	public ResultMsg businessDistricts(String id) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().businessDistricts(id));
		return gson.fromJson(obj, ResultMsg.class);
	}
	/**
	 * 获得商铺详情
	 * @return
	 */
	public ShopDetailInfo shopInfo(String id) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().shopInfo(id));
		return gson.fromJson(obj, ShopDetailInfo.class);
	}
	/**
	 * 
	 * @param id
	 * @param type 商铺类型 shop 或技师
	 * @param collection
	 * @return
	 */
	public ResultMsg collectionStore(String id,String type ,boolean collection) {
		// The id, type and collection flag go to HttpNet unchanged; the reply has the same
		// ResultMsg shape whichever way the flag is set.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().collectionStore(id,type,collection));
		return gson.fromJson(obj, ResultMsg.class);
	}
	/**
	 * 获得服务耗时列表
	 * @return
	 */
	public ResultMsg serviceTime() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().serviceTime());
		return gson.fromJson(obj, ResultMsg.class);
	}
	/**
	 * 预约获取合适的服务时长列表。初始时预约
	 * @return
	 */
	public ResultMsg prepareServiceTimes(String id,String time) {
		// Content and its list are created up front so the success branch can append to
		// intServiceTimes without null checks.
		ResultMsg re = new ResultMsg();
		re.Content = new MyContent();
		re.Content.intServiceTimes = new ArrayList<Integer>();
		String ret = HttpNet.instance().prepareServiceTimes(id,time);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		// A reply without Code makes get return null, so this line throws NullPointerException;
		// only the status-query orderPay below checks has("Code") first.
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			JsonObject content =  jsonObject.getAsJsonObject("Content");
			// Each array element is read with getAsInt. For Content {"serviceTimes":[60,90]},
			// intServiceTimes ends up as [60, 90]; a non-numeric element throws.
			JsonArray serviceTimes = content.getAsJsonArray("serviceTimes");
			for(int i=0;i<serviceTimes.size();i++){
				re.Content.intServiceTimes.add(serviceTimes.get(i).getAsInt());
			}
		}else{
			// On any other code the prepared object is replaced entirely, so its empty Content and
			// list are discarded.
			obj = (JsonObject)new JsonParser().parse(ret);
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}
	/**获得技师列表
	 * @param
	 * @return
	 */
	public TechnicianList TechnicianList(String name,String shopId,String skill,String symptom, String time,String sex, String age, String workAge,String orderBy,String lastId, String number, String arriveTime,String serviceTime) {
		// All thirteen filters are Strings passed by position, so swapping two of them still
		// compiles but sends a different query.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().TechnicianList(name,shopId,skill,symptom, time,sex, age, workAge,orderBy,lastId, number,  arriveTime, serviceTime));
		return gson.fromJson(obj, TechnicianList.class);
	}
	/**
	 * 获取租不同服务的技师列表（点击更多服务）
	 * @param shopId
	 * @return
	 */
	public MoreServiceList getMoreService(String shopId){
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().getMoreService(shopId));
		return gson.fromJson(obj, MoreServiceList.class);
	}
	/**
	 * 获取支付章后的订单详情
	 * @param type
	 * @param money
	 * @return
	 */
	public ResultMsg getPingChargeInfo(String type, String money){
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().getPingChargeInfo(type,money);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			JsonObject content =  jsonObject.getAsJsonObject("Content");
			// The charge object is kept as raw JSON text rather than mapped. For Content
			// {"charge":{"id":"c1"}}, charge becomes the string {"id":"c1"}. Only Code, Msg and
			// charge are set on this path.
			re.charge = content.getAsJsonObject("charge").toString();
		}else{
			obj = (JsonObject)new JsonParser().parse(ret);
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}
	
	public TechnicianDetailInfo techInfo(String id) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().techInfo(id));
		return gson.fromJson(obj, TechnicianDetailInfo.class);
	}
	
	/**
	 * Here the paging cursor lastid is a long, while consume, charge, integral and orders take
	 * theirs as a String.
	 */
	public ResultMsg evaluationList(String id,long lastid, String num) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().evaluationList(id,lastid,num));
		return gson.fromJson(obj, ResultMsg.class);
	}
	public ResultMsg favoritesList(String type,String currNum, String nextNum) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().favoritesList(type,currNum,nextNum));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	/**
	 * 技师日程信息
	 * @return
	 */
	public ResultMsg techSchedule(String id) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().techSchedule(id));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	/**
	 * 创建订单
	 * @param arriveTime
	 * @param serviceTime
	 * @param shopId
	 * @param techIds
	 * @return
	 */
	public ResultMsg createOrder(String arriveTime,String serviceTime,String shopId,String techIds) {
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().createOrder(arriveTime,serviceTime,shopId,techIds);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			// Both Content and its nested order must be present on success, or getAsJsonObject
			// returns null and the next line throws. The order number is taken from
			// order.OrderNum.
			JsonObject order = jsonObject.getAsJsonObject("Content").getAsJsonObject("order");
			re.orderNum =order.get("OrderNum").getAsString();
		}else{
			obj = (JsonObject)new JsonParser().parse(ret);	
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}	
	/**订单支付
	 * @param payMode
	 * @param orderNum
	 * @param score
	 * @param extraids:5,6,7
	 * @return
	 */
	public ResultMsg orderPay(String payMode,String orderNum,String score,String extraids) {
		// Returns either a hand-filled ResultMsg (code 200) or one mapped by Gson (any other
		// code); on success orderNum is always set and charge depends on payMode.
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().orderPay(payMode,orderNum,score,extraids);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			JsonObject jo = jsonObject.getAsJsonObject("Content");
			// When payMode is "balance" the reply is not expected to carry a charge object, so
			// charge is left unset. Any other mode requires Content.charge. A null payMode throws
			// NullPointerException here.
			if(!payMode.equals("balance")){
			re.charge = jo.getAsJsonObject("charge").toString();
			}
			JsonObject order = jo.getAsJsonObject("order");
			re.orderNum = order.get("OrderNum").getAsString();
		}else{
			obj = (JsonObject)new JsonParser().parse(ret);	
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}	
	/**取消订单
	 * @param payMode
	 * @param orderNum
	 * @param score
	 * @param extraids:5,6,7
	 * @return
	 */
	public ResultMsg cancelOrderPay(String payMode,String orderNum,String score,String extraids) {
		// Follows the same steps as the four-argument orderPay, including the "balance" rule for
		// charge, but sends the request through HttpNet.cancelOrderPay.
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().cancelOrderPay(payMode,orderNum,score,extraids);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			JsonObject jo = jsonObject.getAsJsonObject("Content");
			if(!payMode.equals("balance")){
			re.charge = jo.getAsJsonObject("charge").toString();
			}
			JsonObject order = jo.getAsJsonObject("order");
			re.orderNum = order.get("OrderNum").getAsString();
		}else{
			obj = (JsonObject)new JsonParser().parse(ret);	
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}	
	/**
	 * 用户订单支付状态查询
	 * @return
	 */
	public ResultMsg orderPay(String orderNum) {
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().orderPay(orderNum);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		// A reply with no Code makes this method return null, so callers of the status query must
		// check for null. Both inner branches copy Code and Msg the same way; a missing Msg
		// throws.
		if(jsonObject.has("Code")){
			if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
				re.Code = jsonObject.get("Code").getAsString();
				re.Msg = jsonObject.get("Msg").getAsString();
			}else{
				re.Code = jsonObject.get("Code").getAsString();
				re.Msg = jsonObject.get("Msg").getAsString();
			}
		}else{
			re = null ;
		}
		return re;
	}	
	/**预约时的信息检查
	 * @param shopId
	 * @param num
	 * @param arriveTime
	 * @param sevcTime
	 * @return
	 */
	public ResultMsg bookingCheckInfo(String shopId,String num,String arriveTime,String sevcTime) {	
		// Calls the four-argument HttpNet.bookingCheck, while bookingCheck below calls the
		// six-argument overload that adds techIds and backupShopIds.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().bookingCheck(shopId,num,arriveTime,sevcTime));
		return gson.fromJson(obj, ResultMsg.class);	
	}	
	
	/**
	 * 使用充值卡充值
	 * @param num
	 * @param pwd
	 * @return
	 */
	public ResultMsg chargeByCard(String num,String pwd) {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().chargeByCard(num,pwd));
		return gson.fromJson(obj, ResultMsg.class);	
	}	
	/**我的信息页
	 * @return
	 */
	public ResultMsg center() {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().center());
		return gson.fromJson(obj, ResultMsg.class);	
	}	
	/**更新个人:年龄，头像，性别，名字
	 * @param age
	 * @param headPic
	 * @param sex
	 * @param userName
	 * @return
	 */
	public ResultMsg update(String age,String headPic,String sex,String userName) {	
		// Takes the same four arguments as update2, including headPic; the two differ only in
		// which HttpNet method receives them.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().update(age,headPic,sex,userName));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	
	/**更新个人:年龄，性别，名字
	 * @param age
	 * @param headPic
	 * @param sex
	 * @param userName
	 * @return
	 */
	public ResultMsg update2(String age,String headPic,String sex,String userName) {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().update2(age,headPic,sex,userName));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	
	/**消费记录查询
	 * @param lastid
	 * @param num
	 * @return
	 */
	public ResultMsg consume(String lastid,String num) {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().consume(lastid,num));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	/**充值记录查询
	 * @param lastid
	 * @param num
	 * @return
	 */
	public ResultMsg charge(String lastid,String num) {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().charge(lastid,num));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	/**积分记录查询
	 * @param lastid
	 * @param num
	 * @return
	 */
	public ResultMsg integral(String lastid,String num) {	
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().integral(lastid,num));
		return gson.fromJson(obj, ResultMsg.class);
	}	
	
	/**订单详情查询
	 * @param id
	 * @return
	 */
	public Order orderDetail(String id) {
		// The order detail reply is mapped straight onto Order, with no check of Code first.
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().orderDetail(id));
		return gson.fromJson(obj, Order.class);
	}
	/**订单信息校验
	 * @return
	 */
	public ResultMsg bookingCheck(String shopId,String num,String techIds,String backupShopIds,String arriveTime,String serviceTime) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().bookingCheck(shopId,num,techIds,backupShopIds,arriveTime,serviceTime));
		return gson.fromJson(obj, ResultMsg.class);	
	}
	/**评价
	 * @return
	 */
	public ResultMsg evaluation(String orderNum,String starNum,String comment,String unknown) {
		ResultMsg re = new ResultMsg();
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(HttpNet.instance().evaluation(orderNum,starNum,comment,unknown));
		// No Gson mapping is used here. If Code is absent, the returned ResultMsg is a fresh
		// object with Code and Msg unset. If Code is present, Msg must be present too, or
		// getAsString is called on null.
		if(jsonObject.has("Code")){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();	
		}
		return re;
	}
	/**
	 * 获得技术列表
	 * @return
	 */
	public ResultMsg techniques() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().techniques());
		// Gson builds an Order, and returning it as ResultMsg compiles only because Order is a
		// subtype of ResultMsg. Callers can downcast to reach Order-only fields. The same holds
		// for symptom, cancelOrder, loginOut, feedback, price and orders.
		return gson.fromJson(obj, Order.class);	
	}	
	/**
	 * 获得筛选X功效列表
	 * @return
	 */
	public ResultMsg symptom() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().symptom());
		return gson.fromJson(obj, Order.class);	
	}	
	/**取消订单
	 * @param orderNum
	 * @param reason
	 * @return
	 */
	public ResultMsg cancelOrder(String orderNum,String reason) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().cancelOrder(orderNum,reason));
		// Unlike cancelOrderPay, this sends only the order number and a reason, and maps the whole
		// reply through Gson.
		return gson.fromJson(obj, Order.class);	
	}	
	/***用户推出弹框，提示用户推出后服务的变化
	 * @return
	 */
	public ResultMsg loginOut() {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().loginOut());
		return gson.fromJson(obj, Order.class);	
	}	
	/**
	 * 反馈建议
	 * @param comment
	 * @param contact
	 * @return
	 */
	public ResultMsg feedback(String comment,String contact) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().feedback(comment,contact));
		return gson.fromJson(obj, Order.class);	
	}	
	/**
	 * 获取价格串
	 * @param payMode
	 * @param IsScore
	 * @param shopId
	 * @param serviceTime
	 * @param techIds
	 * @param extraids
	 * @return
	 */
	public ResultMsg price(String payMode,String IsScore,String shopId,String serviceTime,String techIds,String extraids) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().price(payMode,IsScore,shopId,serviceTime,techIds,extraids));
		// The six pricing inputs are passed to HttpNet in this order, and the reply is mapped as
		// an Order like the calls above.
		return gson.fromJson(obj, Order.class);	
	}	
	/**订单查询
	 * @param status
	 * @param lastid
	 * @param number
	 * @return
	 */
	public ResultMsg orders(String status,String lastid,String number) {
		obj = (JsonObject)new JsonParser().parse(HttpNet.instance().orders(status,lastid,number));
		return gson.fromJson(obj, Order.class);	
	}	
	/**订单继续支付
	 * @param orderNum
	 * @return
	 */
	public ResultMsg repay(String orderNum) {
		ResultMsg re = new ResultMsg();
		String ret = HttpNet.instance().repay(orderNum);
		JsonObject jsonObject = (JsonObject)new JsonParser().parse(ret);
		// Unlike orderPay, there is no payMode check here, so a successful reply must contain both
		// Content.charge and Content.order.
		if(jsonObject.get("Code").getAsString().equals(SUCCESS_CODE)){
			re.Code = jsonObject.get("Code").getAsString();
			re.Msg = jsonObject.get("Msg").getAsString();
			JsonObject jo = jsonObject.getAsJsonObject("Content");
			re.charge = jo.getAsJsonObject("charge").toString();
			JsonObject order = jo.getAsJsonObject("order");
			re.orderNum = order.get("OrderNum").getAsString();
		}else{
			obj = (JsonObject)new JsonParser().parse(ret);	
			re = gson.fromJson(obj, ResultMsg.class);
		}
		return re;
	}	
/**删除订单
 * @param orderNum
 * @return
 */
public ResultMsg delete(String orderNum) {
	// Maps the reply to ResultMsg without checking Code, so callers read the outcome from the
	// returned object.
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().delete(orderNum));
	return gson.fromJson(obj, ResultMsg.class);
}	
/**
 * 程序检查新版本
 * @return
 */
public CheckNewVersion checknew(String version) {	
	// The version string is sent as given, and the reply is mapped onto CheckNewVersion.
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().checknew(version));
	return gson.fromJson(obj, CheckNewVersion.class);
}	

/**检查是否登陆
 * @return
 */
public LoginMsg isLogin() throws ClientProtocolException, IOException {
	// The reply is mapped onto the same LoginMsg class that login uses, so callers can handle both
	// results with the same code.
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().isLogin());
	return gson.fromJson(obj, LoginMsg.class);
}	

/**登陆后重置密码
 * @param pwd
 * @return
 */
public ResultMsg resetPassword(String pwd) {	
	// Like most methods here, this declares no checked exceptions, because HttpNet.resetPassword
	// declares none.
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().resetPassword(pwd));
	return gson.fromJson(obj, ResultMsg.class);
}	

/**获取其他用户登录时使用  获取验证码
 * @param code
 * @return
 */
public ResultMsg getTips(String code) {	
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().getTips(code));
	return gson.fromJson(obj, ResultMsg.class);
}	

/**
 * 根据shopId 获取离PIN店的最近时间
 * @param shopId
 * @return
 */
public ResultMsg getArriveShopTime(String shopId) {	
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().getArriveShopTime(shopId));
	return gson.fromJson(obj, ResultMsg.class);
}	


/**
 * techId, day and time are passed to HttpNet in this order, and the reply is mapped as a plain
 * ResultMsg.
 */
public ResultMsg prepareTimes(String techId,String day,String time) {	
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().prepareTimes(techId,day,time));
	return gson.fromJson(obj, ResultMsg.class);
}	

public ResultMsg ordersCount() {	
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().ordersCount());
	return gson.fromJson(obj, ResultMsg.class);
}	

/**
 * Parsed and mapped the same way as ordersCount above, with no check of Code before mapping.
 */
public ResultMsg chargeAmouts() {	
	obj = (JsonObject)new JsonParser().parse(HttpNet.instance().chargeAmouts());
	return gson.fromJson(obj, ResultMsg.class);
}	
	
}
