/*
 * Stand-in for the app's own booking backend, with BackendServer: its shops and technicians.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.intOr;
import static backend.BackendServer.notLogged;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer.AddOn;
import backend.BackendServer.Eval;
import backend.BackendServer.Named;
import backend.BackendServer.Region;
import backend.BackendServer.Req;
import backend.BackendServer.Shop;
import backend.BackendServer.Tech;
import backend.BackendServer.User;

/** Shops, technicians, favourites, schedules and the arrival-time wheels of the backend stand-in. */
final class Browse {

	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	static JsonObject route(BackendServer b, Req r) {
		String[] seg = r.path.split("/");
		User u = r.u;
		switch (r.path) {
		case "regions": {
			JsonArray arr = new JsonArray();
			for (Region g : b.seed.Regions) if (g.CityId == r.s.cityId) arr.add(BackendServer.GSON.toJsonTree(g));
			return ok("", "regions", arr);
		}
		case "searchShops": {
			String region = r.get("regionCode"), district = r.get("businessDistrictId");
			JsonArray arr = new JsonArray();
			for (Shop s : b.shopsOfCity(r.s.cityId)) {
				if ((region.isEmpty() || region.equals(s.RegionCode)) && (district.isEmpty() || district.equals(s.DistrictCode))) arr.add(shopJson(b, s, u, false));
			}
			return ok("", "shopSummarys", arr, "Distance", 10);
		}
		case "serviceTime": {
			JsonArray arr = new JsonArray();
			for (int i = 0; i < b.seed.ServiceTimes.size(); i++) arr.add(obj("Id", i + 1, "Time", b.seed.ServiceTimes.get(i)));
			return ok("", "serviceTimes", arr);
		}
		case "skills": {
			JsonArray arr = new JsonArray();
			for (Named n : b.seed.Skills) arr.add(obj("Id", n.Id, "Name", n.Name, "Desc", n.Desc, "Img", b.img(n.Img)));
			return ok("", "skills", arr);
		}
		case "symptoms": {
			JsonArray arr = new JsonArray();
			for (Named n : b.seed.Symptoms) arr.add(obj("Id", n.Id, "Name", n.Name));
			return ok("", "symptoms", arr);
		}
		case "collection/add":
		case "collection/del": {
			if (u == null) return notLogged();
			boolean add = r.path.endsWith("add");
			long id = intOr(r.get("id"), 0);
			List<Long> list = r.get("type").equals("1") ? u.LoveShops : r.get("type").equals("2") ? u.LoveTechs : null;
			if (list == null) return fail("收藏类型有误");
			if (list == u.LoveShops ? b.shop(id) == null : b.tech(id) == null) return fail("收藏对象不存在");
			list.remove(Long.valueOf(id));
			if (add) list.add(id);
			return ok(add ? "收藏成功" : "已取消收藏");
		}
		case "collection": {
			if (u == null) return notLogged();
			String type = r.get("type");
			int from = Math.max(0, intOr(r.get("currNum"), 0)), to = intOr(r.get("nextNum"), 10000);
			JsonArray techs = new JsonArray(), shops = new JsonArray();
			for (int i = from; i < Math.min(to, u.LoveTechs.size()) && !type.equals("1"); i++) techs.add(techJson(b, b.tech(u.LoveTechs.get(i)), u));
			for (int i = from; i < Math.min(to, u.LoveShops.size()) && !type.equals("2"); i++) shops.add(shopJson(b, b.shop(u.LoveShops.get(i)), u, false));
			return ok("", "Collection", obj("TechSummarys", techs, "ShopSummarys", shops));
		}
		case "searchTechnicians":
			return searchTechnicians(b, r);
		case "tech/prepareTimes": {
			Tech t = b.tech(intOr(r.get("techId"), 0));
			if (t == null) return fail("技师不存在");
			int day = -1;
			for (int d = 0; d < 7; d++) if (dayLabel(b.dayStart(d)).equals(r.get("day")) || BackendServer.fmt(b.dayStart(d)).startsWith(r.get("day") + " ")) day = d;
			String time = r.get("time").replace(" ", "");
			if (day < 0 || !time.matches("\\d{1,2}:\\d{2}.*")) return fail("预约时段有误");
			Shop s = b.shop(t.ShopIds.get(0));
			List<Long> times = new ArrayList<>();
			for (long at : Orders.slots(b, s, day, BackendServer.minuteOfDay(time))) {
				if (!Orders.techBusy(b, t.Id, at, at + Orders.minMinutes(b) * 60000L)) times.add(at);
			}
			return times.isEmpty() ? fail("该时段已不可预约，请选择其他时段") : ok("", "ShopSelectTimes", wheel(times));
		}
		case "tech/prepareServiceTimes": {
			Tech t = b.tech(intOr(r.get("techId"), 0));
			long at = BackendServer.parseTime(r.get("arriveTime"));
			if (t == null || at < 0) return fail("到店时间有误");
			Shop s = b.shop(t.ShopIds.get(0));
			JsonArray arr = new JsonArray();
			for (int secs : b.seed.ServiceTimes) {
				if (at > b.now() && Orders.inHours(s, at, secs / 60) && !Orders.techBusy(b, t.Id, at, at + secs * 1000L)) arr.add(secs);
			}
			return arr.size() == 0 ? fail("该时段技师没有空闲，请选择其他时间") : ok("", "serviceTimes", arr);
		}
		default:
		}
		if (seg.length < 2) return null;
		long id = intOr(seg[1], 0);
		switch (seg[0]) {
		case "shopInfo": {
			Shop s = b.shop(id);
			return s == null ? fail("门店不存在") : ok("", "ShopInfo", shopJson(b, s, u, true));
		}
		case "shop": {
			Shop s = b.shop(id);
			if (s == null || seg.length < 3 || !seg[2].equals("prepareTimes")) return s == null ? fail("门店不存在") : null;
			List<Long> times = new ArrayList<>();
			for (int d = 0; d < 7; d++) times.addAll(Orders.slots(b, s, d, 0));
			return times.isEmpty() ? fail("暂无可预约的到店时间") : ok("", "ShopSelectTimes", wheel(times));
		}
		case "addServices": {
			Shop s = b.shop(id);
			if (s == null) return fail("门店不存在");
			JsonArray arr = new JsonArray();
			for (AddOn a : s.AddServices) arr.add(addOnJson(b, a, s));
			return ok("", "addServices", arr);
		}
		case "techInfo": {
			Tech t = b.tech(id);
			return t == null ? fail("技师不存在") : ok("", "techSummary", techJson(b, t, u));
		}
		case "techComments": {
			Tech t = b.tech(id);
			if (t == null) return fail("技师不存在");
			List<Eval> all = b.evals(t);
			int from = Math.min(Math.max(0, intOr(r.get("lastId"), 0)), all.size()), to = Math.min(all.size(), from + 10);
			JsonArray arr = new JsonArray();
			for (Eval e : all.subList(from, to)) {
				String phone = e.PhoneNumber.length() == 11 ? e.PhoneNumber.substring(0, 3) + "****" + e.PhoneNumber.substring(7) : e.PhoneNumber;
				arr.add(obj("Name", e.Name, "PhoneNumber", phone, "HeadImg", b.img(e.HeadImg), "Star", e.Star, "Comment", e.Comment, "CreateAt", BackendServer.fmt(e.At)));
			}
			return ok("", "comments", arr, "count", (long) all.size(), "lastId", (long) to);
		}
		case "techSchedule": {
			Tech t = b.tech(id);
			if (t == null) return fail("技师不存在");
			int[] h = Orders.hours(b.shop(t.ShopIds.get(0)));
			JsonArray days = new JsonArray();
			for (int d = 0; d < 7; d++) {
				long day = b.dayStart(d);
				JsonArray slots = new JsonArray();
				for (int m = h[0]; m + 60 <= h[1]; m += 60) {
					long at = day + m * 60000L;
					if (at <= b.now()) continue;
					String label = String.format("%02d:%02d - %02d:%02d", m / 60, m % 60, (m + 60) / 60, m % 60);
					slots.add(obj("Schedule", label, "Ordered", Orders.techBusy(b, t.Id, at, at + 3600000L) ? 1 : 0, "WeekDay", weekDay(day)));
				}
				days.add(obj("Day", dayLabel(day), "Schedules", slots));
			}
			return ok("", "days", days);
		}
		default:
			return null;
		}
	}

	private static JsonObject searchTechnicians(BackendServer b, Req r) {
		Shop shop = null;
		List<Tech> list;
		if (!r.get("shopId").isEmpty()) {
			shop = b.shop(intOr(r.get("shopId"), 0));
			if (shop == null) return fail("门店不存在");
			list = b.techsOf(shop);
		} else {
			list = b.techsOfCity(r.s.cityId);
		}
		long start = -1, end = -1;
		if (shop != null && !r.get("arriveTime").isEmpty()) {
			start = BackendServer.parseTime(r.get("arriveTime"));
			if (start < 0) return fail("到店时间有误");
			end = start + intOr(r.get("serviceTime"), Orders.minMinutes(b) * 60) * 1000L;
		}
		Set<Long> skills = ids(r.get("skill")), symptoms = ids(r.get("symptom"));
		String name = r.get("name"), sex = r.get("sex"), workAge = r.get("workAge");
		List<Tech> found = new ArrayList<>();
		for (Tech t : list) {
			if (!name.isEmpty() && !t.Name.contains(name)) continue;
			if (!sex.isEmpty() && !sex.equalsIgnoreCase(t.Sex)) continue;
			if (!skills.isEmpty() && t.SkillIds.stream().noneMatch(skills::contains)) continue;
			if (!symptoms.isEmpty() && t.SymptomIds.stream().noneMatch(symptoms::contains)) continue;
			int months = t.LenOfSevc;
			if (workAge.equals("1") && months >= 12 || workAge.equals("2") && (months < 12 || months > 36) || workAge.equals("3") && months <= 36) continue;
			if (start >= 0 && Orders.techBusy(b, t.Id, start, end)) continue;
			found.add(t);
		}
		Comparator<Tech> order;
		switch (r.get("orderBy")) {
		case "1": order = Comparator.comparingDouble(t -> -b.avgStar(t)); break;
		case "2": order = Comparator.comparingDouble(t -> t.Price); break;
		case "3": order = Comparator.comparingDouble(t -> -t.Price); break;
		case "4": order = Comparator.comparingInt(t -> t.Age); break;
		case "6": order = Comparator.comparingLong(t -> -t.OrderNum); break;
		default: order = Comparator.comparingLong(t -> t.Id);
		}
		found.sort(order.thenComparingLong(t -> t.Id));
		int from = Math.max(0, intOr(r.get("lastId"), 0)), number = intOr(r.get("number"), 10);
		if (number <= 0) number = 10;
		if (from > 0 && from >= found.size()) return reply("100", "所有技师已经加载", obj("technicians", new JsonArray(), "lastId", (long) from));
		int to = Math.min(found.size(), from + number);
		JsonArray arr = new JsonArray();
		for (Tech t : found.subList(from, to)) arr.add(techJson(b, t, r.u));
		return ok("", "technicians", arr, "lastId", (long) to);
	}

	private static Set<Long> ids(String csv) {
		Set<Long> out = new HashSet<>();
		for (String s : csv.split(",")) if (s.trim().matches("\\d+")) out.add(Long.parseLong(s.trim()));
		return out;
	}

	static String dayLabel(long dayStart) {
		return BackendServer.fmt(dayStart).substring(5, 10) + " " + WEEK[weekDay(dayStart) - 1];
	}

	private static int weekDay(long t) {
		return Instant.ofEpochMilli(t).atZone(BackendServer.ZONE).getDayOfWeek().getValue();
	}

	/** 到店时间滚轮：按天、按小时分组，每项 DateFormat 为 "yyyy-MM-dd HH:mm"。 */
	static JsonArray wheel(List<Long> times) {
		JsonArray days = new JsonArray();
		JsonObject day = null, hour = null;
		for (long t : times) {
			String f = BackendServer.fmt(t), label = dayLabel(t);
			if (day == null || !day.get("Day").getAsString().equals(label)) {
				day = obj("Day", label, "Hours", new JsonArray());
				days.add(day);
				hour = null;
			}
			String h = f.substring(11, 13) + "点";
			if (hour == null || !hour.get("Hour").getAsString().equals(h)) {
				hour = obj("Hour", h, "Minutes", new JsonArray());
				day.getAsJsonArray("Hours").add(hour);
			}
			hour.getAsJsonArray("Minutes").add(obj("Min", f.substring(14, 16) + "分", "DateFormat", f, "DayFormat", f.substring(0, 10)));
		}
		return days;
	}

	static JsonObject addOnJson(BackendServer b, AddOn a, Shop s) {
		return obj("Id", a.Id, "Name", a.Name, "Price", a.Price, "VipPrice", a.VipPrice, "Description", a.Description, "Img", b.img(a.Img), "ShopId", s.Id);
	}

	/** Store 的全部字段；withTechs 时带 TechSummarys（技师里的门店不再带技师）。 */
	static JsonObject shopJson(BackendServer b, Shop s, User u, boolean withTechs) {
		String regionName = "", districtName = "";
		int regionId = 0, districtId = 0;
		for (Region g : b.seed.Regions) {
			if (!g.Code.equals(s.RegionCode)) continue;
			regionName = g.Name;
			regionId = (int) g.Id;
			for (BackendServer.District d : g.BusinessDistricts) {
				if (d.Code.equals(s.DistrictCode)) {
					districtName = d.Name;
					districtId = (int) d.Id;
				}
			}
		}
		JsonArray banners = new JsonArray();
		for (int i = 0; i < s.Banners.size(); i++) banners.add(obj("Id", (int) s.Id * 100 + i + 1, "ShopId", s.Id, "Index", i, "Img", b.img(s.Banners.get(i))));
		JsonObject o = obj("Id", s.Id, "Name", s.Name, "Region", regionName, "Address", s.Address, "Position", s.Position,
				"ShopImage", b.img(s.Image), "Img", b.img(s.Image), "Business", districtName, "RegionCode", s.RegionCode,
				"RegionId", regionId, "BusinessDistrictId", districtId, "CityId", s.CityId, "RoomCount", s.RoomCount, "HasRoom", 1,
				"PhoneNumber", s.PhoneNumber, "ShopHours", s.ShopHours, "Been", u != null && Orders.been(b, u, s.Id, 0) ? 1 : 0,
				"IsLove", u != null && u.LoveShops.contains(s.Id) ? 1 : 0, "Banners", banners);
		if (withTechs) {
			JsonArray techs = new JsonArray();
			for (Tech t : b.techsOf(s)) techs.add(techJson(b, t, u));
			o.add("TechSummarys", techs);
		}
		return o;
	}

	static JsonObject techJson(BackendServer b, Tech t, User u) {
		List<String> skills = new ArrayList<>(), symptoms = new ArrayList<>();
		for (Named n : b.seed.Skills) if (t.SkillIds.contains(n.Id)) skills.add(n.Name);
		for (Named n : b.seed.Symptoms) if (t.SymptomIds.contains(n.Id)) symptoms.add(n.Name);
		JsonArray shops = new JsonArray();
		for (long id : t.ShopIds) shops.add(shopJson(b, b.shop(id), u, false));
		return obj("Id", t.Id, "Name", t.Name, "Sex", t.Sex, "Age", t.Age, "LenOfSevc", t.LenOfSevc, "HeadImg", b.img(t.HeadImg),
				"Price", t.Price, "VipPrice", t.VipPrice, "AvgStar", b.avgStar(t), "RemarkCount", b.evals(t).size(), "OrderNum", t.OrderNum,
				"Skills", String.join(",", skills), "Symptoms", String.join("、", symptoms), "ShopId", t.ShopIds.get(0),
				"Been", u != null && Orders.been(b, u, 0, t.Id) ? 1 : 0, "IsLove", u != null && u.LoveTechs.contains(t.Id) ? 1 : 0, "Shops", shops);
	}
}
