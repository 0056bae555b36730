/*
 * A singleton client for a user-facing booking API: each endpoint method builds form fields or a
 * query string on top of serverUrl and passes them to one of three transport paths. post and get
 * share one static commons-httpclient HttpClient. On every call they apply 20-second timeouts,
 * decode the body as UTF-8 and copy any Set-Cookie header into the cookie field. post2 builds a
 * multipart body from a JSONObject, sends the stored cookie back as an explicit Cookie header, and
 * goes through sendMsg on a fresh HttpComponents client. Most failures are printed rather than
 * thrown, so callers receive null and must check for it.
 */
package com.solnorex.app.net;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpNet {

	/**
	 * Created by the constructor and shared by post and get; get re-creates it if it is still
	 * null.
	 */
	private static HttpClient httpclient;
	/**
	 * Filled by outTimeParm from the shared client's connection manager, so timeouts set here
	 * apply to every connection that client opens.
	 */
	private static HttpConnectionManagerParams connectionManagerParams;
	private static HttpNet instance;
	
	
	/**
	 * Holds the value of the last Set-Cookie header seen by post or get, and post2 replays it. It
	 * starts empty, so a post2 call made before any cookie-setting response sends an empty Cookie
	 * header. It is public and unsynchronized.
	 */
	public String cookie = "";
	/**
	 * Base address for every endpoint, taken from the system property solnorex.server when it is
	 * set. The final fields below are built from it in declaration order, so they must stay after
	 * this line; otherwise they would be concatenated while serverUrl is still null.
	 */
	private String serverUrl = System.getProperty("solnorex.server", "https://app.massage.example/clzd/user/");

	 
	/**
	 * Base URLs that end in "/" or "=" are completed by the calling method, which appends an id or
	 * value directly with no encoding.
	 */
	private final String getCityUrl = serverUrl + "cities/";
	//获取广告
	private final String advertisement = serverUrl+"Advertisement";
	//获取推荐技师
	private final String recommendedTechnicians =serverUrl+"recommendedTechnicians";
	//地区查询
	private final String regions = serverUrl+"regions";
	//通过地区查询商圈
	private final String businessDistricts = serverUrl+"businessDistricts";
	//根据商家id查询商家信息
	private final String shopInfo = serverUrl+"shopInfo/";
	//根据服务时间段
	private final String  serviceTime=serverUrl+"serviceTime";
	//根据商家id查询技能
	private final String moreService =serverUrl+"addServices/";
	//根据技师id查询技师个人信息
	private final String techInfo = serverUrl+"techInfo/";
	//根据技师id查询评论
	private final String techComments = serverUrl+"techComments/";
	//根据技师id查询日程安排
	private final String techSchedule=serverUrl+"techSchedule/";
	//获取个人中心信息
	private final String center=serverUrl+"center";
	//获取订单详情
	private final String orderDetail=serverUrl+"order?orderNum=";
	//获取技能信息
	private final String techniques=serverUrl+"skills";
	//获取症状信息
	private final String symptom=serverUrl+"symptoms";
	//退出登陆
	private final String logout=serverUrl+"logout";
	//意见反馈
	private final String feedback=serverUrl+"feedback";
	//订单
	private final String orders=serverUrl+"orders?status=";
	//根据类型查字典
	private final String dict=serverUrl+"dict/";
	
	/**
	 * Assigns the static client, so constructing twice would replace the client that post and get
	 * share; instance() makes sure this runs only once.
	 */
	private HttpNet() {
		httpclient = new HttpClient();
	}

	/**
	 * Synchronized lazy creation means concurrent first callers still get a single instance.
	 */
	public static synchronized HttpNet instance() {
		if (instance == null) {
			instance = new HttpNet();
		}
		return instance;
	}

	/**
	 * 设置请求超时
	 * 
	 */
	private static void outTimeParm() {
		if (null != httpclient) {
			connectionManagerParams = httpclient.getHttpConnectionManager().getParams();
			// Both values are in milliseconds. The connect timeout covers opening the socket, and
			// the socket timeout covers each read. They are set again before every request.
			connectionManagerParams.setConnectionTimeout(20000);
			connectionManagerParams.setSoTimeout(20000);
		}
	}

	/**
	 * Post请求
	 * 
	 * @param url
	 * @param data
	 * @return
	 */
	public String post(String url, NameValuePair data[]){
		outTimeParm();
		PostMethod method = null;
		GetMethod get = null;
		// 返回标志 成功 ,异常
		String rtn = null;
		try {
			method = new PostMethod(url);
			// Form-encoded UTF-8 matches the NameValuePair array passed as the request body on the
			// next line.
			method.setRequestHeader(new Header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"));
			method.setRequestBody(data);
			httpclient.executeMethod(method);
			// The body is read into memory before releaseConnection runs in finally, because it
			// cannot be read after the connection has been released.
			byte[] response = method.getResponseBody();
			rtn = new String(response, "UTF-8");
			// cookie 获取
			try {
				// getResponseHeader gives the first Set-Cookie header or null; on null the
				// exception is swallowed and cookie keeps its previous value, so a response
				// without a cookie never clears the session.
				Header header =  method.getResponseHeader("Set-Cookie");
				cookie = header.getValue();
			} catch (Exception e) {
			
			}
		} catch (Exception e) {
			// Any failure in the request or decoding leaves rtn null, and post returns that null
			// instead of throwing.
			e.printStackTrace();
		} finally {
			if (null != method) {
				// Runs on success and on failure, so the shared client's connection is always
				// handed back before the next call.
				method.releaseConnection();
			}
			if (null != get) {
				get.releaseConnection();
			}
		}
		// Logs the raw body to standard output, including a null result after a failure.
		System.out.println("result---->"+rtn);
		return rtn;
	}
	
	public String getCookie(){
		return cookie;
	}
	
	public String post2(String url,JSONObject obj){
		HttpPost httpPost = new HttpPost(url);
		// Reuses the session cookie captured by earlier post or get calls, such as login, because
		// this path uses a separate client that keeps no cookies of its own.
		httpPost.addHeader("Cookie",getCookie());
		httpPost.setEntity(json2MultipartEntity(obj));
		return sendMsg(httpPost);
	}
	
	/**
	 * Turns each JSON key into one multipart part. A key starting with "file" is treated as a
	 * local file path and always sent as a part named headPic. Every other key becomes a UTF-8
	 * text part. For example, {"age":"30","file":"/sdcard/a.jpg"} gives a text part age=30 and a
	 * file part headPic. A key whose value getString cannot read is printed and skipped. Part
	 * order follows the JSONObject's key iteration.
	 */
	public static MultipartEntity json2MultipartEntity(JSONObject json){
		MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
		Iterator<String> iterator = json.keys();  
		while(iterator.hasNext()) {  
			try {
				String key = iterator.next(); 
				String value = json.getString(key);
				
			    try {
			    	if(key.startsWith("file")){
			    		File pic = new File(value);
			    		mulentity.addPart("headPic", new FileBody(pic));
			    	}else{
			    		mulentity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
			    	}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mulentity;
	}
	
	public static String sendMsg(HttpPost httpPost) {
        // A new client is created for each send, so the timeouts from outTimeParm and the static
        // client's state do not apply here.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        String resultStr = null;
        try {
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
            }
            HttpEntity entity = response.getEntity();
            // The entity is read whatever the status code, so an error page body is returned just
            // like a success body.
            byte[] result = EntityUtils.toByteArray(entity);
            if (response != null) {
                resultStr = new String(result,"utf-8");  
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Trims any text around the outermost JSON object. For example, "ok{\"a\":1}\n" becomes
        // "{\"a\":1}". A response with no "{" is returned unchanged.
        if(resultStr != null && resultStr.contains("{")){
        	resultStr = resultStr.substring(resultStr.indexOf("{"),resultStr.lastIndexOf("}")+1);
        }
        return resultStr;
    }
	
	/**
	 * Get请求
	 * 
	 * @param uri
	 * @return
	 */
	private String get(String uri) {
		// Lazily restores the shared client if it is missing, before outTimeParm configures it.
		if (null == httpclient) {
			httpclient = new HttpClient();

		}
		GetMethod request = null;
		// 返回标志
		String rtn = null;
		outTimeParm();// 设置超时
		try {
			request = new GetMethod(uri);
			// Redirects are not followed, so a 3xx response's own body is what gets returned.
			request.setFollowRedirects(false);
			request.setRequestHeader(new Header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"));
			httpclient.executeMethod(request);
			byte[] response = request.getResponseBody();
			rtn = new String(response, "UTF-8");
			// cookie 获取
			try {
				// Same cookie capture as post: when the header is absent, the exception is
				// swallowed and the previous cookie stays in place.
				Header header =  request.getResponseHeader("Set-Cookie");
				cookie = header.getValue();
			} catch (Exception e) {
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != request) {
				request.releaseConnection();
			}
		}
		System.out.println("result--->"+rtn);
		return rtn;
	}
	
	/**
	 * 登陆接口
	 */
	public String login(String phoneNumber,String password)throws HttpException, IOException {
		// Sent as form fields through post. The Set-Cookie value from this response becomes the
		// session cookie that later calls rely on.
		NameValuePair[] data = {new NameValuePair("phoneNumber",phoneNumber), new NameValuePair("password",password)};
		return post(serverUrl+"login",data);	
	}

	/**
	 * 获取验证码
	 */
	public String getPhoneCode(String phoneNumber,String validType)throws HttpException, IOException {
		NameValuePair[] data = {new NameValuePair("phoneNumber",phoneNumber), new NameValuePair("validType",validType)};
		String url = serverUrl+"getPhoneCode";
		return post(url,data);
	}
	
	/**
	 * 验证验证码
	 */
	public String verifyPhoneCode(String code)throws HttpException, IOException {
		NameValuePair[] data = {new NameValuePair("code",code)};
		String url = serverUrl+"VerifyPhoneCode";
		return post(url,data);
	}
	
	/**
	 * 注册
	 */
	public String registration(String username,String password)throws HttpException, IOException {
		NameValuePair[] data = {new NameValuePair("username",username),new NameValuePair("password",password)};
		String url = serverUrl+"register";
		return post(url,data);
	}

	/**
	 * 根据城市名字查询城市
	 */
	public String getCityList(String cityName) {
		// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into "+", so "New York" becomes "New+York".
		return get(getCityUrl+URLEncoder.encode(cityName));
	}
	
	/**
	 * 或取广告
	 */
	public String Advertisement(){
		return get(advertisement);
	}
	
	/**
	 * 获取推荐商家 
	 */
	public String recommendedShop(){
		String url = serverUrl+"recommendedShops";
		// Posts an empty form, because the endpoint is reached by POST even though no fields are
		// needed.
		return post(url,new NameValuePair[]{});
	}
	
	/**
	 * 获取推荐技师
	 * @return
	 */
	public String recommendedTechnicians() {
		return get(recommendedTechnicians);
	}
	
	/**
	 * 通过地区查询商家
	 */
	public String searchShops(String regionCode,String businessDistrictCode){
		// Concatenating with "" turns a null argument into the literal text "null" rather than an
		// empty field value.
		NameValuePair[] data = {new NameValuePair("regionCode",""+regionCode),new NameValuePair("businessDistrictId","" +businessDistrictCode)};
		String url = serverUrl+"searchShops";
		return post(url,data);
	}
	
	/**
	 * 地区查询
	 */
	public String regions(){
		return get(regions);
	}
	
	/**
	 * 通过地区查询商圈
	 */
	public String businessDistricts(String cityId){
		// cityId is appended to the query string without URL-encoding, so it must already be
		// URL-safe.
		return get(businessDistricts+"?cityId="+cityId); 
	}
	
	/**
	 * 根据商家id查询商家信息
	 */
	public String shopInfo(String shopId) {
		return get(shopInfo+shopId);
	}
	
	/**
	 * 根据商家id、技师数量、到店时间、服务时长查询下单前校验
	 */
	public String bookingCheck(String shopId,String num, String arriveTime,String sevcTime){
		NameValuePair[] data = {new NameValuePair("shopId",shopId),new NameValuePair("num",num),new NameValuePair("arriveTime",arriveTime),new NameValuePair("sevcTime",sevcTime)};
		String url = serverUrl+"bookingCheck";
		return post(url,data);
	}
	
	/**
	 * 收藏商家
	 */
	public String collectionStore(String shopId, String type,boolean isAdd){
		NameValuePair[] data = {new NameValuePair("id",shopId),new NameValuePair("type",type)};
		// Both branches send the same two fields; only the path differs, collection/add or
		// collection/del.
		return isAdd? post(serverUrl+"collection/add",data):post(serverUrl+"collection/del",data);
	}
	
	/**
	 * 根据服务时间段
	 */
	public String serviceTime(){
		return get(serviceTime);
	}
	
	/**
	 * 技师准时服务时间查询
	 * @param techId
	 * @param arriveTime
	 * @return
	 */
	public String prepareServiceTimes(String techId, String arriveTime){
		NameValuePair[] data = {new NameValuePair("techId",techId),new NameValuePair("arriveTime",arriveTime)};
		return post(serverUrl+"tech/prepareServiceTimes",data);
	}
	
	/**
	 * 根据商家id查询可选技师
	 */
	public String TechnicianList(
         String name, String shopId, String skill,
		 String symptom, String time,
		 String sex,String age, 
		 String workAge, String orderBy,
		 String lastId,String number,
		 String arriveTime,String serviceTime){
		// All thirteen filters are always sent, even when empty, and paging uses lastId together
		// with number.
		NameValuePair[] data = {
				new NameValuePair("name", name), 
				new NameValuePair("shopId", shopId) ,
				new NameValuePair("skill", skill),
				new NameValuePair("symptom", symptom) ,
				new NameValuePair("time",time),
				new NameValuePair("sex", sex),
				new NameValuePair("age", age) ,
				new NameValuePair("workAge", workAge),
				new NameValuePair("orderBy", orderBy) ,
				new NameValuePair("lastId",lastId),
				new NameValuePair("number", number),
				new NameValuePair("arriveTime", arriveTime) ,
				new NameValuePair("serviceTime", serviceTime),};
		String url = serverUrl+"searchTechnicians";
		return post(url, data);
		
	}
	
	/**
	 * 根据商家id查询技能
	 */
	public String getMoreService(String shopId){
		return get(moreService+shopId);
	}
	
	/**
	 * 通过ping客户端获取充值信息
	 */
	public String getPingChargeInfo(String payType, String moeny){
		NameValuePair[] data = {new NameValuePair("channel",payType), new NameValuePair("amount" , moeny )};
		String url = serverUrl+"getChargeInfo";
		return post(url,data);
	}
	
	/**
	 * 根据技师id查询个人信息
	 */
	public String techInfo(String techId){
		return get(techInfo+techId);
	}
	
	/**
	 * 根据技师id查询评论
	 */
	public String evaluationList(String techId, long lastId,String number){
		// A lastId of 0 means the first page, so the query parameter is left off. Any other value
		// is appended, for example ?lastId=42.
		if(lastId != 0){
			return get(techComments+techId+"?lastId="+lastId);
		}else{
			return get(techComments+techId);
		}
	}
	
	/**
	 * 获取收藏商家
	 */
	public String favoritesList(String type, String currNum,String nextNum){
		NameValuePair[] data = {new NameValuePair("type" , type ), new NameValuePair("currNum" , currNum) ,new NameValuePair( "nextNum",nextNum)    };
		String url = serverUrl+"collection";
		return post(url, data);
	}
	
	/**
	 * 根据技师查询服务安排
	 * @param techId
	 * @return
	 */
	public String techSchedule(String techId){
		return get(techSchedule+techId);
	}
	
	/**
	 * 生成订单
	 */
	public String createOrder(String arriveTime,String serviceTime,String shopId,String techIds){
		NameValuePair[] data = {new NameValuePair("arriveTime",arriveTime), new NameValuePair("serviceTime",serviceTime), new NameValuePair("shopId",shopId), new NameValuePair("techIds",techIds)};
		String url = serverUrl+"createOrder";
		return post(url, data);
	}
	
	/**
	 * 订单支付
	 */
	public String orderPay(String payMode, String orderNum,String score,String extraids){
		NameValuePair[] data = {new NameValuePair("payMode", payMode), new NameValuePair("orderNum", orderNum), new NameValuePair("score", score), new NameValuePair("extraids", extraids)};
		String url = serverUrl + "order/pay";
		return post(url, data);
	}
	
	/**
	 * 取消订单支付
	 */
	public String cancelOrderPay(String payMode, String orderNum,String score,String extraids){
		// The extra field cancel=1 is the only thing that separates this request from orderPay,
		// which posts to the same order/pay path.
		NameValuePair[] data = {new NameValuePair("cancel", "1"),new NameValuePair("payMode", payMode), new NameValuePair("orderNum", orderNum), new NameValuePair("score", score), new NameValuePair("extraids", extraids)};
		String url = serverUrl + "order/pay";
		return post(url, data);
	}
	
	/**
	 * 获取消费方式
	 */
	public String orderPay(String orderNum){
		// This overload posts only orderNum to the same order/pay path that the four-argument
		// orderPay uses for payment.
		NameValuePair[] data = {new NameValuePair("orderNum", orderNum)};
		String url = serverUrl + "order/pay";
		return post(url, data);
	}
	
	
	/**
	 * 卡充值
	 */
	public String chargeByCard(String cardNo,String cardPassword){
		NameValuePair[] data = {new NameValuePair("cardNo", cardNo), new NameValuePair("cardPassword", cardPassword)};
		String url = serverUrl + "chargeByCard";
		return post(url, data);
	}
	
	/**获取对个人中心*/
	public String center(){
		return get(center);
	}
	
	/**修改个人信息*/
	public String update(String age,String headPic,String sex,String userName){
		// headPic goes here as a plain text field; update2 instead uploads the file at that path.
		NameValuePair[] data = {new NameValuePair("age", age),new NameValuePair("headPic", headPic),new NameValuePair("sex", sex),new NameValuePair("userName", userName)};
		String url = serverUrl + "update";
		return post(url, data);
	}
	
	/**
	 * Sends the same profile fields as update, but as multipart through post2, so headPic is
	 * uploaded as file content together with the stored cookie.
	 */
	public String update2(String age,String headPic,String sex,String userName){
		JSONObject obj = new JSONObject();
		String url = serverUrl + "update";
		try {
			obj.put("age", age);
			// The key must begin with "file" for json2MultipartEntity to read headPic as a file
			// path and send it as the headPic part.
			obj.put("file", headPic);
			obj.put("sex", sex);
			obj.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return post2(url, obj);
	}
	
	/**获取消费记录*/
	public String consume(String lastId,String number){
		// lastId and number page through the log and are appended without encoding; charge and
		// integral build their URLs the same way.
		return get(serverUrl+"logs/consume?lastId="+lastId+"&number="+number);
	}
	
	/**获取充值记录*/
	public String charge(String lastId,String number){
		return get(serverUrl+"logs/charge?lastId="+lastId+"&number="+number);
	}
	
	/**获取积分记录*/
	public String integral(String lastId,String number){
		return get(serverUrl+"logs/score?lastId="+lastId+"&number="+number);
	}
	
	/**订单详情*/
	public String orderDetail(String orderNum){
		return get(orderDetail + orderNum);
	}
	
	/**
	 * 使用选中技师和对应备用商家校验技师准时
	 * @param shopId
	 * @param num
	 * @param techIds
	 * @param backupShopIds
	 * @param arriveTime
	 * @param serviceTime
	 * @return
	 */
	public String bookingCheck(String shopId,String num, String techIds, String backupShopIds, String arriveTime,String serviceTime){
		// This overload adds techIds and backupShopIds and sends serviceTime where the
		// four-argument bookingCheck sends sevcTime, on the same bookingCheck path.
		NameValuePair[] data = {new NameValuePair("shopId",shopId),new NameValuePair("num",num),new NameValuePair("techIds",techIds),new NameValuePair("backupShopIds",backupShopIds),new NameValuePair("arriveTime",arriveTime),new NameValuePair("serviceTime",serviceTime)};
		String url = serverUrl+"bookingCheck";
		return post(url, data);
	}
	
	/**
	 * 报价评论接口
	 * */
	public String evaluation(String orderNum,String starNum,String comment,String unknown){
		NameValuePair[] data = {new NameValuePair("orderNum", orderNum), new NameValuePair("starNum", starNum), new NameValuePair("comment", comment), new NameValuePair("unknown", unknown)};
		String url = serverUrl+"newComment";
		return post(url, data);
	}
	
	/**
	 * 获取技能
	 * @return
	 */
	public String techniques(){
		return get(techniques);
	}
	
	/**
	 * 获症状
	 * @return
	 */
	public String symptom(){
		return get(symptom);
	}
	
	/**
	 * 取消订单
	 * @param orderNum
	 * @param desc
	 * @return
	 */
	public String cancelOrder(String orderNum, String desc){
		NameValuePair[] data = {new NameValuePair("orderNum", orderNum), new NameValuePair("desc", desc)};
		return post(serverUrl + "order/cancel", data);
	}
	
	/**
	 * 退出登陆
	 */
	public String loginOut(){
		return get(logout);
	}
	
	/**
	 * 意见反馈
	 */
	public String feedback(String comment,String unknown){
		NameValuePair[] data = {new NameValuePair("comment",comment),new NameValuePair("unknown",unknown)};
		return post(serverUrl+"feedback",data);
	}
	
	/**
	 * 获取订单中得总价，预约服务费
	 * @return
	 */
	public String price(String payMode, String IsScore, String shopId, String serviceTime, String techIds, String addServiceIds){
		NameValuePair[] data = {new NameValuePair("payMode",payMode),new NameValuePair("IsScore",IsScore),new NameValuePair("shopId",shopId),new NameValuePair("serviceTime",serviceTime),new NameValuePair("techIds",techIds),new NameValuePair("addServiceIds",addServiceIds)};
		return post(serverUrl+"order/price",data);
	}
	
	/**
	 * 根据不同的订单状态
	 * @param status 
	 * @param lastId
	 * @param number
	 * @return
	 */
	public String orders(String status,String lastId,String number){
		// The orders base URL already ends with "status=", so the status value comes first and the
		// paging parameters follow it.
		return get(orders+status+"&lastId="+lastId+"&number="+number);
	}
	
	public String repay(String orderNum){
		NameValuePair[] data = {new NameValuePair("orderNum", orderNum)};
		return post(serverUrl+"order/repay", data);
	}
	
	public String delete(String orderNum){
		NameValuePair[] data = {new NameValuePair("orderNum", orderNum)};
		return post(serverUrl + "order/delete", data);
	}
	
	/**
	 * Reports this client as an Android client and passes cur_version unencoded as a query
	 * parameter.
	 */
	public String checknew(String cur_version){
		// A different host from serverUrl, set on its own.
		return get(System.getProperty("solnorex.checknew", "https://appadmin.massage.example/version/checknew")+"?app_type=client&platform=android&cur_version="+cur_version);
	}
	
	/**
	 * 判断是否登录/有效
	 */
	public String isLogin(){
		return get(serverUrl+"isLogin");
	}
	
	/**
	 * 代设为密码
	 */
	public String resetPassword(String password){
		NameValuePair[] data = {new NameValuePair("password", password)};
		return post(serverUrl+"resetPassword", data);
	}
	
	public String getTips(String code){
		return get(dict+code);
	}
	
	public String getArriveShopTime(String shopId){
		// shopId is placed inside the path, between shop/ and /prepareTimes, rather than added at
		// the end.
		return get(serverUrl+"shop/"+shopId+"/prepareTimes");
	}
	
	public String prepareTimes(String techId, String day, String time){
		// day and time are posted as given; the method does no format check on them.
		NameValuePair[] data = {new NameValuePair("techId", techId),new NameValuePair("day", day),new NameValuePair("time", time)};
		return post(serverUrl+"tech/prepareTimes", data);
	}

	public String ordersCount(){
		return get(serverUrl+"orders/count");
	}
	
	public String chargeAmouts(){
		return get(serverUrl+"charge/amouts");
	}
	
}
