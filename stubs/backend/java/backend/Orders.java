/*
 * Stand-in for the app's own booking backend, with BackendServer: its bookings, orders, payments and logs.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.fmt;
import static backend.BackendServer.intOr;
import static backend.BackendServer.money;
import static backend.BackendServer.notLogged;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.AddOn;
import backend.BackendServer.Card;
import backend.BackendServer.Eval;
import backend.BackendServer.Log;
import backend.BackendServer.Order;
import backend.BackendServer.Req;
import backend.BackendServer.Shop;
import backend.BackendServer.Tech;
import backend.BackendServer.User;

/** Room checks, orders, prices, payments (balance or an unpaid Ping++-like charge), recharges and logs. */
final class Orders {

	/** 待付款订单的支付期限（分钟），过期即取消 */
	static final int PAY_MINUTES = 15;
	private static final List<String> CHANNELS = Arrays.asList("upacp", "alipay", "wx");
	private static final List<String> NEEDS_USER = Arrays.asList("createOrder", "order/price", "order/pay", "order/repay", "order/cancel",
			"order/delete", "orders", "orders/count", "order", "newComment", "logs/consume", "logs/charge", "logs/score", "chargeByCard", "getChargeInfo");

	static JsonObject route(BackendServer b, Req r) {
		if (r.path.equals("bookingCheck")) return bookingCheck(b, r);
		if (r.path.equals("charge/amouts")) return ok("", "amounts", b.seed.Amounts);
		if (!NEEDS_USER.contains(r.path)) return null;
		User u = r.u;
		if (u == null) return notLogged();
		Order o = null;
		for (Order x : b.seed.Orders) if (x.OrderNum.equals(r.get("orderNum")) && x.Phone.equals(u.PhoneNumber) && !x.Deleted) o = x;
		switch (r.path) {
		case "createOrder":
			return createOrder(b, r, u);
		case "order/price": {
			Shop s = b.shop(intOr(r.get("shopId"), 0));
			List<Long> techs = ids(r.get("techIds")), adds = ids(r.get("addServiceIds"));
			String mode = r.get("payMode");
			String why = s == null ? "门店不存在" : !mode.equals("balance") && !CHANNELS.contains(mode) ? "支付方式有误"
					: intOr(r.get("serviceTime"), 0) <= 0 ? "服务时长有误" : badTechs(b, s, techs, adds);
			if (why != null) return reply("118", why, new JsonObject());
			boolean balance = mode.equals("balance"), useScore = r.get("IsScore").equals("1");
			double[] q = quote(b, mode, useScore, s, intOr(r.get("serviceTime"), 0) / 60, techs, adds, u);
			return ok("", "orderPrice", obj("Price", q[0], "VipPrice", q[1], "Score", q[2], "ScorePrice", q[3], "ShowScore", balance && q[2] > 0 ? 1 : 0,
					"IsAddService", s.AddServices.isEmpty() ? 0 : 1, "IsCharge", 0, "CalcPrice", money(q[1] - (useScore ? q[3] : 0))));
		}
		case "order/pay":
			return pay(b, r, u, o);
		case "order/repay": {
			if (o == null) return fail("订单不存在");
			if (o.Status != 0) return reply("118", o.Status == 4 ? "订单已超时取消" : "订单已支付", new JsonObject());
			String mode = CHANNELS.contains(o.PayMode) ? o.PayMode : "upacp";
			double[] q = quote(b, mode, false, b.shop(o.ShopId), o.Minutes, o.TechIds, o.AddServiceIds, u);
			o.Price = q[0];
			o.VipPrice = q[1];
			o.PayMode = mode;
			o.PayModeInfo = modeInfo(mode);
			return ok("", "charge", charge(b, mode, q[1], o.OrderNum, "order", u, b.shop(o.ShopId).Name), "order", orderJson(b, o));
		}
		case "order/cancel": {
			if (o == null) return fail("订单不存在");
			if (o.Status > 2) return fail("当前订单不能取消");
			boolean paid = o.Status != 0 && o.PayMode.equals("balance");
			o.Status = 4;
			if (paid) {
				u.Balance = money(u.Balance + o.PaidBalance);
				u.Score += o.DecreseScore;
				if (o.PaidBalance > 0) addLog(b, u, "charge", (int) Math.round(o.PaidBalance), "退款", "订单" + o.OrderNum + "取消退款", b.now());
				if (o.DecreseScore > 0) addLog(b, u, "score", o.DecreseScore, "", "订单" + o.OrderNum + "取消退还积分", b.now());
			}
			return ok("订单已取消");
		}
		case "order/delete":
			if (o == null) return fail("订单不存在");
			if (o.Status != 5) return fail("只能删除已完成的订单");
			o.Deleted = true;
			return ok("订单已删除");
		case "orders": {
			int want = intOr(r.get("status"), -1);
			List<Order> list = new ArrayList<>();
			for (Order x : b.seed.Orders) {
				if (x.Phone.equals(u.PhoneNumber) && !x.Deleted && (want == 9999 ? x.Status != 4 : x.Status == want)) list.add(x);
			}
			list.sort((x, y) -> Long.compare(y.Created, x.Created));
			JsonArray arr = new JsonArray();
			for (Order x : list) arr.add(orderJson(b, x));
			return ok("", "orders", arr);
		}
		case "orders/count": {
			int[] n = new int[6];
			int all = 0;
			for (Order x : b.seed.Orders) {
				if (!x.Phone.equals(u.PhoneNumber) || x.Deleted || x.Status == 4) continue;
				all++;
				n[x.Status]++;
			}
			return ok("", "orderCount", obj("All", all, "UnPay", n[0], "Success", n[1], "UnComment", n[3], "Done", n[5]));
		}
		case "order":
			return o == null ? fail("订单不存在") : ok("", "order", orderJson(b, o));
		case "newComment": {
			if (o == null) return fail("订单不存在");
			if (o.Status != 3 && o.Status != 2) return fail("该订单不能评价");
			String c = r.get("comment");
			int star = intOr(r.get("starNum"), -1), len = c.codePointCount(0, c.length());
			if (star < 0 || star > 5) return fail("请选择评分");
			if (len < 10 || len > 500) return fail("评价内容需在10-500字之间");
			for (long id : o.TechIds) {
				Eval e = new Eval();
				e.TechId = id;
				e.At = b.now();
				e.Name = u.Name;
				e.PhoneNumber = u.PhoneNumber;
				e.HeadImg = u.HeadImg;
				e.Star = star;
				e.Comment = c;
				b.seed.Evaluations.add(e);
			}
			o.Status = 5;
			return ok("评价成功");
		}
		case "chargeByCard": {
			Card card = null;
			for (Card c : b.seed.Cards) if (c.CardNo.equals(r.get("cardNo")) && c.Password.equals(r.get("cardPassword"))) card = c;
			if (card == null) return fail("充值卡号或密码错误");
			if (card.Used) return fail("该充值卡已使用");
			card.Used = true;
			u.Balance = money(u.Balance + card.Value);
			addLog(b, u, "charge", card.Value, "充值卡", "充值卡" + card.CardNo, b.now());
			return ok("充值成功", "user", b.loginJson(u));
		}
		case "getChargeInfo": {
			double amount;
			try {
				amount = Double.parseDouble(r.get("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (!CHANNELS.contains(r.get("channel"))) return fail("不支持的支付方式");
			if (amount <= 0) return fail("充值金额有误");
			return ok("", "charge", charge(b, r.get("channel"), amount, "R" + (b.nextId++), "recharge", u, "账户充值"));
		}
		default: {
			// logs/consume, logs/charge, logs/score：lastId 为偏移游标
			String kind = r.path.substring(5);
			List<Log> list = new ArrayList<>();
			for (Log l : b.seed.Logs) if (l.Phone.equals(u.PhoneNumber) && l.Kind.equals(kind)) list.add(l);
			list.sort((x, y) -> x.At != y.At ? Long.compare(y.At, x.At) : Long.compare(y.Id, x.Id));
			int from = Math.min(list.size(), Math.max(0, intOr(r.get("lastId"), 0))), n = intOr(r.get("number"), 20);
			int to = Math.min(list.size(), from + (n > 0 ? n : 20));
			JsonArray arr = new JsonArray();
			for (Log l : list.subList(from, to)) {
				arr.add(obj("Id", l.Id, "CreateAt", fmt(l.At), "Number", l.Number, "Channel", l.Channel, "Description", l.Description,
						"BeginTime", l.BeginTime, "ServiceTime", l.ServiceTime, "PeopleCount", l.PeopleCount));
			}
			return ok("", "logs", arr, "lastId", (long) to);
		}
		}
	}

	private static JsonObject bookingCheck(BackendServer b, Req r) {
		Shop s = b.shop(intOr(r.get("shopId"), 0));
		long at = BackendServer.parseTime(r.get("arriveTime"));
		int minutes = intOr(r.get("serviceTime"), 0) / 60;
		List<Long> techs = ids(r.get("techIds"));
		String bad = s == null ? "门店不存在" : at < 0 ? "请选择到店时间" : minutes <= 0 ? "请选择服务时长" : badTechs(b, s, techs, new ArrayList<>());
		if (bad != null) return fail(bad);
		int num = Math.max(Math.max(1, intOr(r.get("num"), 1)), techs.size());
		String why = check(b, s, at, minutes, num, techs);
		if (why == null) return ok("可以预约");
		// 没房间或技师：同店离所选时间最近的其他可约时间（最多 8 个，按时间排）+ 同城其他可约门店（选了技师时只含其所在且有空的门店）
		List<Long> free = new ArrayList<>();
		for (int d = 0; d < 7; d++) {
			for (long t : slots(b, s, d, 0)) if (t != at && check(b, s, t, minutes, num, techs) == null) free.add(t);
		}
		free.sort((x, y) -> Long.compare(Math.abs(x - at), Math.abs(y - at)));
		List<Long> near = new ArrayList<>(free.subList(0, Math.min(8, free.size())));
		near.sort(null);
		JsonArray times = new JsonArray();
		for (long t : near) times.add(fmt(t));
		List<Long> backup = ids(r.get("backupShopIds"));
		JsonArray shops = new JsonArray();
		for (Shop other : b.shopsOfCity(s.CityId)) {
			if (other != s && (backup.isEmpty() || backup.contains(other.Id)) && badTechs(b, other, techs, new ArrayList<>()) == null
					&& check(b, other, at, minutes, num, techs) == null) {
				shops.add(Browse.shopJson(b, other, r.u, false));
			}
		}
		JsonObject check = obj("ShopId", s.Id, "Number", num, "ArriveTime", fmt(at), "ServiceTime", minutes * 60, "LocalShopTimes", times,
				"NearByShopIds", r.get("backupShopIds"), "TechIds", r.get("techIds"), "RecommendedShops", shops,
				"RecommendedTime", free.isEmpty() ? 0 : (int) (Math.abs(free.get(0) - at) / 60000), "Code", "119", "Msg", why);
		return reply("119", why, obj("bookCheck", check));
	}

	private static JsonObject createOrder(BackendServer b, Req r, User u) {
		Shop s = b.shop(intOr(r.get("shopId"), 0));
		long at = BackendServer.parseTime(r.get("arriveTime"));
		int minutes = intOr(r.get("serviceTime"), 0) / 60;
		List<Long> techs = ids(r.get("techIds"));
		String why = s == null ? "门店不存在" : at < 0 ? "请选择到店时间" : minutes <= 0 ? "请选择服务时长" : techs.isEmpty() ? "请选择技师"
				: badTechs(b, s, techs, new ArrayList<>());
		if (why == null) why = check(b, s, at, minutes, techs.size(), techs);
		if (why != null) return orderError(why);
		Order o = new Order();
		o.Id = b.nextId++;
		o.OrderNum = String.valueOf(100000 + o.Id);
		o.Phone = u.PhoneNumber;
		o.ShopId = s.Id;
		o.TechIds = techs;
		o.Minutes = minutes;
		o.Arrive = at;
		o.Created = b.now();
		o.Deadline = o.Created + PAY_MINUTES * 60000L;
		double[] q = quote(b, "balance", false, s, minutes, techs, o.AddServiceIds, u);
		o.Price = q[0];
		o.VipPrice = q[1];
		b.seed.Orders.add(o);
		return ok("下单成功", "order", orderJson(b, o));
	}

	private static JsonObject pay(BackendServer b, Req r, User u, Order o) {
		if (o == null) return orderError("订单不存在");
		if (r.get("cancel").equals("1")) {
			if (o.Status != 0) return fail("订单不能取消");
			o.Status = 4;
			return ok("订单已取消", "order", orderJson(b, o));
		}
		if (o.Status != 0) return orderError(o.Status == 4 ? "订单已超时取消，请重新预约" : "订单已支付");
		String mode = r.get("payMode");
		if (!mode.equals("balance") && !CHANNELS.contains(mode)) return fail("请选择支付方式");
		Shop s = b.shop(o.ShopId);
		List<Long> adds = ids(r.get("extraids"));
		String bad = badTechs(b, s, o.TechIds, adds);
		if (bad != null) return orderError(bad);
		boolean useScore = r.get("score").equals("1");
		double[] q = quote(b, mode, useScore, s, o.Minutes, o.TechIds, adds, u);
		o.AddServiceIds = adds;
		o.Price = q[0];
		o.VipPrice = q[1];
		if (!mode.equals("balance")) {
			o.PayMode = mode;
			o.PayModeInfo = modeInfo(mode);
			return ok("", "charge", charge(b, mode, q[1], o.OrderNum, "order", u, s.Name), "order", orderJson(b, o));
		}
		int score = useScore ? (int) q[2] : 0;
		double amount = money(q[1] - score / 10.0);
		if (amount > u.Balance + 0.001) return fail("余额不足，请先充值");
		u.Balance = money(u.Balance - amount);
		u.Score -= score;
		recordPayment(b, o, u, amount, score, b.now());
		o.Status = 1;
		for (long id : o.TechIds) b.tech(id).OrderNum++;
		return ok("支付成功", "order", orderJson(b, o));
	}

	/** 记下一笔余额支付：订单的支付字段、消费记录和积分记录（余额本身由调用方扣）。 */
	static void recordPayment(BackendServer b, Order o, User u, double amount, int score, long at) {
		o.PayMode = "balance";
		o.PayModeInfo = score > 0 ? "余额 + 积分" : "余额";
		o.PaidBalance = money(amount);
		o.DecreseScore = score;
		Log l = addLog(b, u, "consume", (int) Math.round(amount), "balance", "订单" + o.OrderNum, at);
		l.BeginTime = fmt(o.Arrive);
		l.ServiceTime = o.Minutes;
		l.PeopleCount = o.TechIds.size();
		if (score > 0) addLog(b, u, "score", -score, "", "订单" + o.OrderNum + "积分抵扣", at);
	}

	private static Log addLog(BackendServer b, User u, String kind, int number, String channel, String description, long at) {
		Log l = new Log();
		l.Id = b.nextId++;
		l.Phone = u.PhoneNumber;
		l.Kind = kind;
		l.Number = number;
		l.Channel = channel;
		l.Description = description;
		l.At = at;
		b.seed.Logs.add(l);
		return l;
	}

	/**
	 * 报价 {Price, VipPrice, Score, ScorePrice}：按分钟计技师价，加附加服务；余额支付用会员价，其余渠道用原价；
	 * 积分按 10 分抵 1 元，取整十且不超过应付金额。
	 */
	static double[] quote(BackendServer b, String payMode, boolean useScore, Shop s, int minutes, List<Long> techs, List<Long> adds, User u) {
		double price = 0, vip = 0;
		for (long id : techs) {
			price += b.tech(id).Price * minutes;
			vip += b.tech(id).VipPrice * minutes;
		}
		for (long id : adds) {
			price += addOn(s, id).Price;
			vip += addOn(s, id).VipPrice;
		}
		if (!payMode.equals("balance")) vip = price;
		int score = payMode.equals("balance") ? Math.min(u.Score / 10 * 10, (int) Math.floor(vip) * 10) : 0;
		return new double[] {money(price), money(vip), score, score / 10.0};
	}

	private static AddOn addOn(Shop s, long id) {
		for (AddOn a : s.AddServices) if (a.Id == id) return a;
		return null;
	}

	private static String badTechs(BackendServer b, Shop s, List<Long> techs, List<Long> adds) {
		for (long id : techs) if (b.tech(id) == null || !b.tech(id).ShopIds.contains(s.Id)) return "所选技师不在该门店";
		for (long id : adds) if (addOn(s, id) == null) return "附加服务不存在";
		return null;
	}

	private static JsonObject orderError(String why) {
		return reply("110", why, obj("error", obj("Faultcode", "110", "Faultstring", why)));
	}

	private static List<Long> ids(String csv) {
		List<Long> out = new ArrayList<>();
		for (String s : csv.split(",")) if (s.trim().matches("\\d+")) out.add(Long.parseLong(s.trim()));
		return out;
	}

	static String modeInfo(String mode) {
		return mode.equals("balance") ? "余额" : mode.equals("upacp") ? "upmp" : mode;
	}

	/** Ping++ 式 charge 对象（未支付）；amount 为元，对象里是分。 */
	private static JsonObject charge(BackendServer b, String channel, double yuan, String orderNo, String type, User u, String subject) {
		String id = "ch_" + b.hex(12);
		int created = (int) (b.now() / 1000), fen = (int) Math.round(yuan * 100);
		JsonObject credential = obj("object", "credential");
		credential.add(channel, channel.equals("wx")
				? obj("appId", "wx_solnorex", "nonceStr", b.hex(8), "packageValue", "Sign=WXPay", "partnerId", "1900000109", "prepayId", "wx" + b.hex(10),
						"sign", b.hex(16), "timeStamp", created)
				: obj("orderInfo", "order_no=" + orderNo + "&amount=" + fen + "&channel=" + channel));
		return obj("id", id, "object", "charge", "created", created, "livemode", false, "paid", false, "refunded", false, "app", "app_solnorex",
				"channel", channel, "order_no", orderNo, "client_ip", "127.0.0.1", "amount", fen, "amount_settle", fen, "amount_refunded", 0,
				"currency", "cny", "subject", subject, "body", subject, "extra", "", "time_expire", created + PAY_MINUTES * 60, "time_settle", 0,
				"transaction_no", 0, "description", "", "failure_code", 0, "failure_msg", "",
				"refunds", obj("object", "list", "url", "/v1/charges/" + id + "/refunds", "has_more", false, "data", new JsonArray()),
				"metadata", obj("orderNum", orderNo, "type", type, "userId", String.valueOf(u.Id)), "credential", credential);
	}

	static JsonObject orderJson(BackendServer b, Order o) {
		User u = b.findUser(o.Phone);
		Shop s = b.shop(o.ShopId);
		JsonArray techs = new JsonArray(), adds = new JsonArray(), served = new JsonArray();
		for (long id : o.TechIds) {
			JsonObject t = Browse.techJson(b, b.tech(id), u);
			techs.add(t);
			served.add(obj("Tech", t, "Service", obj("Id", 0)));
		}
		for (int i = 0; i < o.AddServiceIds.size(); i++) {
			JsonObject a = Browse.addOnJson(b, addOn(s, o.AddServiceIds.get(i)), s);
			adds.add(a);
			served.add(obj("Tech", techs.get(i % techs.size()), "Service", a));
		}
		boolean paid = o.Status == 1 || o.Status == 2 || o.Status == 3 || o.Status == 5;
		return obj("Id", o.Id, "OrderNum", o.OrderNum, "UserId", u.Id, "ShopId", o.ShopId, "TechId", o.TechIds.get(0), "Status", o.Status,
				"ServiceTime", o.Minutes, "ArriveTime", fmt(o.Arrive), "CreateAt", fmt(o.Created), "PayMode", o.PayMode, "PayModeInfo", o.PayModeInfo,
				"Price", money(o.Price), "VipPrice", money(o.VipPrice), "DecreseScore", (double) o.DecreseScore,
				"EffectPayTime", o.Status == 0 ? (int) Math.max(0, (o.Deadline - b.now()) / 1000) : 0, "Paid", paid,
				"Shop", Browse.shopJson(b, s, u, false), "Tech", techs, "AddServices", adds, "TechAndServe", served);
	}

	// ---- 时间与占用 ----

	/** 待付款（未过期）、已预约的订单占用技师和房间 */
	private static boolean active(BackendServer b, Order o) {
		return !o.Deleted && (o.Status == 1 || o.Status == 2 || (o.Status == 0 && b.now() < o.Deadline));
	}

	static boolean techBusy(BackendServer b, long techId, long start, long end) {
		for (Order o : b.seed.Orders) {
			if (active(b, o) && o.TechIds.contains(techId) && o.Arrive < end && start < o.Arrive + o.Minutes * 60000L) return true;
		}
		return false;
	}

	/** 可预约则 null，否则原因。RoomCount 是门店同时能服务的人数，每位技师占一个位置。 */
	private static String check(BackendServer b, Shop s, long at, int minutes, int num, List<Long> techs) {
		if (at <= b.now()) return "到店时间已过，请重新选择";
		if (!inHours(s, at, minutes)) return "所选时间超出门店营业时间";
		long end = at + minutes * 60000L;
		int used = 0;
		for (Order o : b.seed.Orders) {
			if (active(b, o) && o.ShopId == s.Id && o.Arrive < end && at < o.Arrive + o.Minutes * 60000L) used += o.TechIds.size();
		}
		if (used + num > s.RoomCount) return "该时段门店房间已满";
		for (long id : techs) if (techBusy(b, id, at, end)) return b.tech(id).Name + "在该时段已有预约";
		int free = 0;
		for (Tech t : b.techsOf(s)) if (!techBusy(b, t.Id, at, end)) free++;
		return free < num ? "该时段空闲技师不足" : null;
	}

	static int[] hours(Shop s) {
		String[] p = s.ShopHours.split("-");
		return new int[] {BackendServer.minuteOfDay(p[0]), BackendServer.minuteOfDay(p[1])};
	}

	static boolean inHours(Shop s, long at, int minutes) {
		ZonedDateTime z = Instant.ofEpochMilli(at).atZone(BackendServer.ZONE);
		int m = z.getHour() * 60 + z.getMinute(), h[] = hours(s);
		return m >= h[0] && m + minutes <= h[1];
	}

	static int minMinutes(BackendServer b) {
		int min = Integer.MAX_VALUE;
		for (int t : b.seed.ServiceTimes) min = Math.min(min, t / 60);
		return min;
	}

	/** 第 day 天（0 为今天）从 fromMinute 起、每半小时一个的未来到店时间，留够最短服务时长。 */
	static List<Long> slots(BackendServer b, Shop s, int day, int fromMinute) {
		List<Long> out = new ArrayList<>();
		int[] h = hours(s);
		long d0 = b.dayStart(day);
		for (int m = Math.max(h[0], fromMinute); m + minMinutes(b) <= h[1]; m += 30) {
			if (d0 + m * 60000L > b.now()) out.add(d0 + m * 60000L);
		}
		return out;
	}

	static boolean been(BackendServer b, User u, long shopId, long techId) {
		for (Order o : b.seed.Orders) {
			if (o.Phone.equals(u.PhoneNumber) && (o.Status == 3 || o.Status == 5) && (o.ShopId == shopId || o.TechIds.contains(techId))) return true;
		}
		return false;
	}

	/** 到期的待付款订单取消；到店时间加服务时长已过的预约变为待评价。 */
	static void refresh(BackendServer b) {
		for (Order o : b.seed.Orders) {
			if (o.Status == 0 && b.now() >= o.Deadline) o.Status = 4;
			if ((o.Status == 1 || o.Status == 2) && b.now() >= o.Arrive + o.Minutes * 60000L) o.Status = 3;
		}
	}
}
