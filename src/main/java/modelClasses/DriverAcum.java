/*
 * Holds one driver's accumulated duty totals (doubles), violation and status flags (ints) and
 * timestamps (longs). It moves them between a database Cursor row, ContentValues for writing that
 * row, an org.json object, and Gson, which uses the short da1 to da42 keys instead of field names.
 * Three accumulators, drvShiftAcum, onShiftAcum and onCycleAcum, pass through four-decimal
 * rounding in both the constructor and their setters, so values loaded from a Cursor are rounded
 * again. The three off24H timestamps form a newest-first history that addMostRecent24HOffDuty
 * shifts and setValuesForOff24H fills.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

import services.ApolloLogger;

import utils.Utils;

public class DriverAcum implements Cloneable, Serializable
{
	/**
	 * Prefix for the crash reports and log entries written from this class, joined with the name
	 * of the method that failed.
	 */
	private static final String TAG = "DriverAcum";

	/**
	 * Gson reads and writes these fields under the da keys, not the Java names. A field can be
	 * renamed without changing its JSON, but changing a key would stop JSON written with the old
	 * key from filling that field. The org.json and ContentValues paths below use the full field
	 * names instead.
	 */
	@SerializedName("da1")
	private int hosDriverId;
	@SerializedName("da2")
	private double drvShiftAcum;
	@SerializedName("da3")
	private double onShiftAcum;
	@SerializedName("da4")
	private double onCycleAcum;
	@SerializedName("da5")
	private long shiftStartTimestamp;
	@SerializedName("da6")
	private long cycleStartTimestamp;
	@SerializedName("da7")
	private int vioDrvShift;
	@SerializedName("da8")
	private int vioOnShift;
	@SerializedName("da9")
	private int vioOnCycle;
	@SerializedName("da10")
	private int sb8H;
	@SerializedName("da11")
	private double sbSplitDuration;
	@SerializedName("da12")
	private long sbSplitTimestamp;
	@SerializedName("da13")
	private int offSplit;
	@SerializedName("da14")
	private long offSplitTimestamp;
	@SerializedName("da15")
	private int vioBreak;
	@SerializedName("da16")
	private long lastBreakTimestamp;
	@SerializedName("da17")
	private int deferralDay;
	@SerializedName("da18")
	private long deferralTimestamp;
	@SerializedName("da19")
	private double drvDailyAcum;
	@SerializedName("da20")
	private double onDailyAcum;
	@SerializedName("da21")
	private double offDailyAcum;
	@SerializedName("da22")
	private double sbDailyAcum;
	@SerializedName("da23")
	private int sb10HDaily;
	@SerializedName("da24")
	private double off8HDailyAcum;
	@SerializedName("da25")
	private int off10HDaily;
	@SerializedName("da26")
	private long off24HTimestamp;
	@SerializedName("da27")
	private long dayStartTimestamp;
	@SerializedName("da28")
	private int vioDrvDaily;
	@SerializedName("da29")
	private int vioOnDaily;
	@SerializedName("da30")
	private int vioShift;
	@SerializedName("da31")
	private int vio24HCycle2;
	@SerializedName("da32")
	private int vio24Off;
	@SerializedName("da33")
	private int sb8HDaily;
	@SerializedName("da34")
	private long longHaulTimestamp;
	@SerializedName("da35")
	private int vioHomeBase;
	@SerializedName("da36")
	private double off2HDailyAcum;
	@SerializedName("da37")
	private int offDutyTimeDeferred;
	@SerializedName("da38")
	private double puDailyAcum;
	@SerializedName("da39")
	private long pu24HTimestamp;
	@SerializedName("da40")
	private int vio72Off;
	/**
	 * off24HTimestamp, off24HTimestamp2 and off24HTimestamp3 hold the newest, second and third
	 * most recent 24-hour off-duty starts. Only addMostRecent24HOffDuty moves values from one slot
	 * to the next.
	 */
	@SerializedName("da41")
	private long off24HTimestamp2;
	@SerializedName("da42")
	private long off24HTimestamp3;

	/**
	 * Leaves every field at zero, which suits ConvertToEntity because it fills an existing object
	 * from a Cursor row.
	 */
	public DriverAcum()
	{
	}

	// shift and cycle accumulators are rounded to 4 decimals
	public DriverAcum(int hosId,
			double _drvShiftAcum, double _onShiftAcum, double _onCycleAcum,
			long shiftStartTime, long cycleStartTime, int _vioDrvShift,
			int _vioOnShift, int _vioOnCycle, int sbS, double sbSplitDuration,
			long sbSplitTime, int offSplit, long offSplitTime, int sVioBreak, long sLastBreakTime,
			int sDefDay, long sDefStartTime, double drvDailyAcum, double onDailyAcum, double offDailyAcum,
			double sbCurrentAcum, int sbLast, double sbAcum7H, int offAcum3H, long off24HTimestamp,
			long dayStartTimestamp, int vioDrvDay, int vioOnDay, int vioShift, int vioCycle,
			int vio24H, int sb8HDaily, double off2HAcum, int offTimeDeferred, double puAcum,
			long pu24HTime)
	{
		// Arguments are positional and several are renamed on the way in: sbCurrentAcum goes to
		// sbDailyAcum, sbLast to sb10HDaily, sbAcum7H to off8HDailyAcum, offAcum3H to off10HDaily,
		// vioCycle to vio24HCycle2 and vio24H to vio24Off. Check the field list before adding or
		// reordering a parameter.
		this.hosDriverId = hosId;
		// Scaling by 10000 before Math.round keeps four decimals: 7.123456 becomes 71234.56,
		// rounds to 71235, and divides back to 7.1235. Math.round maps NaN to 0, so a NaN input is
		// stored as 0.0.
		double scaledDrvShiftAcum = _drvShiftAcum * 10000d;
		try
		{
			this.drvShiftAcum = Math.round(scaledDrvShiftAcum) / 10000d;
		}
		catch(Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".DriverAcum: ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", e);
		}
		try
		{
			this.onShiftAcum = Math.round(_onShiftAcum * 10000d) / 10000d;
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".DriverAcum: ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", e);
		}
		try
		{
			this.onCycleAcum = Math.round(_onCycleAcum * 10000d) / 10000d;
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".DriverAcum: ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", e);
		}
		this.shiftStartTimestamp = shiftStartTime;
		this.cycleStartTimestamp = cycleStartTime;
		this.vioDrvShift = _vioDrvShift;
		this.vioOnShift = _vioOnShift;
		this.vioOnCycle = _vioOnCycle;
		this.sb8H = sbS;
		// sbSplitDuration and the daily accumulators below are stored exactly as given, without
		// the rounding applied to the shift and cycle totals.
		this.sbSplitDuration = sbSplitDuration;
		this.sbSplitTimestamp = sbSplitTime;
		this.offSplit = offSplit;
		this.offSplitTimestamp = offSplitTime;
		this.vioBreak = sVioBreak;
		this.lastBreakTimestamp = sLastBreakTime;
		this.deferralDay = sDefDay;
		this.deferralTimestamp = sDefStartTime;
		this.drvDailyAcum = drvDailyAcum;
		this.onDailyAcum = onDailyAcum;
		this.offDailyAcum = offDailyAcum;
		this.sbDailyAcum = sbCurrentAcum;
		this.sb10HDaily = sbLast;
		this.off8HDailyAcum = sbAcum7H;
		this.off10HDaily = offAcum3H;
		this.off24HTimestamp = off24HTimestamp;
		this.dayStartTimestamp = dayStartTimestamp;
		this.vioDrvDaily = vioDrvDay;
		this.vioOnDaily = vioOnDay;
		this.vioShift = vioShift;
		this.vio24HCycle2 = vioCycle;
		this.vio24Off = vio24H;
		this.sb8HDaily = sb8HDaily;
		this.off2HDailyAcum = off2HAcum;
		this.offDutyTimeDeferred = offTimeDeferred;
		this.puDailyAcum = puAcum;
		this.pu24HTimestamp = pu24HTime;
		// The two older history slots start at zero. longHaulTimestamp, vioHomeBase and vio72Off
		// have no parameter, so they also stay zero until a setter assigns them.
		off24HTimestamp2 = 0;
		off24HTimestamp3 = 0;
	}

	// shifts the previous 24h off-duty timestamps back and stores the newest one
	public void addMostRecent24HOffDuty(long currentEventStartTime)
	{
		// The order matters: each slot is copied into the next older one before it is overwritten,
		// so the oldest value is the one dropped. Reversing these three lines would copy the new
		// timestamp into all three slots.
		off24HTimestamp3 = off24HTimestamp2;
		off24HTimestamp2 = off24HTimestamp;
		off24HTimestamp = currentEventStartTime;
	}

	/**
	 * Suppresses the lint warning that getColumnIndex may return -1; the column indexes are not
	 * checked here.
	 */
	@SuppressLint("Range")
	public void ConvertToEntity(Cursor cursor)
	{
		// Reads each column by name in turn. If any read throws, the fields already read keep
		// their new values, the rest keep their earlier ones, and the error is only reported, not
		// rethrown. The three accumulator setters round each value again to four decimals.
		try
		{
			setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
			setDrvShiftAcum(cursor.getDouble(cursor.getColumnIndex("drvShiftAcum")));
			setOnShiftAcum(cursor.getDouble(cursor.getColumnIndex("onShiftAcum")));
			setOnCycleAcum(cursor.getDouble(cursor.getColumnIndex("onCycleAcum")));
			setShiftStartTimestamp(cursor.getLong(cursor.getColumnIndex("shiftStartTimestamp")));
			setCycleStartTimestamp(cursor.getLong(cursor.getColumnIndex("cycleStartTimestamp")));
			setVioDrvShift(cursor.getInt(cursor.getColumnIndex("vioDrvShift")));
			setVioOnShift(cursor.getInt(cursor.getColumnIndex("vioOnShift")));
			setVioOnCycle(cursor.getInt(cursor.getColumnIndex("vioOnCycle")));
			setSb8H(cursor.getInt(cursor.getColumnIndex("sb8H")));
			setSbSplitDuration(cursor.getDouble(cursor.getColumnIndex("sbSplitDuration")));
			setSbSplitTimestamp(cursor.getLong(cursor.getColumnIndex("sbSplitTimestamp")));
			setOffSplit(cursor.getInt(cursor.getColumnIndex("offSplit")));
			setOffSplitTimestamp(cursor.getLong(cursor.getColumnIndex("offSplitTimestamp")));
			setVioBreak(cursor.getInt(cursor.getColumnIndex("vioBreak")));
			setLastBreakTimestamp(cursor.getLong(cursor.getColumnIndex("lastBreakTimestamp")));
			setDeferralDay(cursor.getInt(cursor.getColumnIndex("deferralDay")));
			setDeferralTimestamp(cursor.getLong(cursor.getColumnIndex("deferralTimestamp")));
			setDrvDailyAcum(cursor.getDouble(cursor.getColumnIndex("drvDailyAcum")));
			setOnDailyAcum(cursor.getDouble(cursor.getColumnIndex("onDailyAcum")));
			setOffDailyAcum(cursor.getDouble(cursor.getColumnIndex("offDailyAcum")));
			setSbDailyAcum(cursor.getDouble(cursor.getColumnIndex("sbDailyAcum")));
			setSb10HDaily(cursor.getInt(cursor.getColumnIndex("sb10HDaily")));
			setOff8HDailyAcum(cursor.getDouble(cursor.getColumnIndex("off8HDailyAcum")));
			setOff10HDaily(cursor.getInt(cursor.getColumnIndex("off10HDaily")));
			// The history slots are loaded through plain setters, so their order here has no
			// effect; nothing shifts, unlike addMostRecent24HOffDuty.
			setOff24HTimestamp3(cursor.getLong(cursor.getColumnIndex("off24HTimestamp3")));
			setOff24HTimestamp2(cursor.getLong(cursor.getColumnIndex("off24HTimestamp2")));
			setOff24HTimestamp(cursor.getLong(cursor.getColumnIndex("off24HTimestamp")));
			setDayStartTimestamp(cursor.getLong(cursor.getColumnIndex("dayStartTimestamp")));
			setVioDrvDaily(cursor.getInt(cursor.getColumnIndex("vioDrvDaily")));
			setVioOnDaily(cursor.getInt(cursor.getColumnIndex("vioOnDaily")));
			setVioShift(cursor.getInt(cursor.getColumnIndex("vioShift")));
			setVio24HCycle2(cursor.getInt(cursor.getColumnIndex("vio24HCycle2")));
			setVio24Off(cursor.getInt(cursor.getColumnIndex("vio24Off")));
			setSb8HDaily(cursor.getInt(cursor.getColumnIndex("sb8HDaily")));
			setLongHaulTimestamp(cursor.getLong(cursor.getColumnIndex("longHaulTimestamp")));
			setVioHomeBase(cursor.getInt(cursor.getColumnIndex("vioHomeBase")));
			setOff2HDailyAcum(cursor.getDouble(cursor.getColumnIndex("off2HDailyAcum")));
			setOffDutyTimeDeferred(cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred")));
			setPuDailyAcum(cursor.getDouble(cursor.getColumnIndex("puDailyAcum")));
			setPu24HTimestamp(cursor.getLong(cursor.getColumnIndex("pu24HTimestamp")));
			setVio72Off(cursor.getInt(cursor.getColumnIndex("vio72Off")));
		}
		catch (Exception exc)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertToEntity: ", exc.getMessage());
			ApolloLogger.getInstance().e(TAG, TAG + ".ConvertToEntity", exc);
		}
	}

	/**
	 * Uses the full field names as keys, the same names as the ContentValues and Cursor columns,
	 * not the Gson da keys. Returns null instead of a partial object if any put fails. org.json
	 * rejects NaN and infinite doubles, so a NaN in an unrounded field such as drvDailyAcum makes
	 * this method return null.
	 */
	public JSONObject ConvertToJSON()
	{
		JSONObject jsonObject = null;
		try
		{
			jsonObject = new JSONObject();
			jsonObject.put("hosDriverId", getHosDriverId());
			jsonObject.put("drvShiftAcum", getDrvShiftAcum());
			jsonObject.put("onShiftAcum", getOnShiftAcum());
			jsonObject.put("onCycleAcum", getOnCycleAcum());
			jsonObject.put("shiftStartTimestamp", getShiftStartTimestamp());
			jsonObject.put("cycleStartTimestamp", getCycleStartTimestamp());
			jsonObject.put("vioDrvShift", getVioDrvShift());
			jsonObject.put("vioOnShift", getVioOnShift());
			jsonObject.put("vioOnCycle", getVioOnCycle());
			jsonObject.put("sb8H", getSb8H());
			jsonObject.put("sbSplitDuration", getSbSplitDuration());
			jsonObject.put("sbSplitTimestamp", getSbSplitTimestamp());
			jsonObject.put("offSplit", getOffSplit());
			jsonObject.put("offSplitTimestamp", getOffSplitTimestamp());
			jsonObject.put("vioBreak", getVioBreak());
			jsonObject.put("lastBreakTimestamp", getLastBreakTimestamp());
			jsonObject.put("deferralDay", getDeferralDay());
			jsonObject.put("deferralTimestamp", getDeferralTimestamp());
			jsonObject.put("drvDailyAcum", getDrvDailyAcum());
			jsonObject.put("onDailyAcum", getOnDailyAcum());
			jsonObject.put("offDailyAcum", getOffDailyAcum());
			jsonObject.put("sbDailyAcum", getSbDailyAcum());
			jsonObject.put("sb10HDaily", getSb10HDaily());
			jsonObject.put("off8HDailyAcum", getOff8HDailyAcum());
			jsonObject.put("off10HDaily", getOff10HDaily());
			jsonObject.put("off24HTimestamp", getOff24HTimestamp());
			jsonObject.put("dayStartTimestamp", getDayStartTimestamp());
			jsonObject.put("vioDrvDaily", getVioDrvDaily());
			jsonObject.put("vioOnDaily", getVioOnDaily());
			jsonObject.put("vioShift", getVioShift());
			jsonObject.put("vio24HCycle2", getVio24HCycle2());
			jsonObject.put("vio24Off", getVio24Off());
			jsonObject.put("sb8HDaily", getSb8HDaily());
			jsonObject.put("longHaulTimestamp", getLongHaulTimestamp());
			jsonObject.put("vioHomeBase", getVioHomeBase());
			jsonObject.put("off2HDailyAcum", getOff2HDailyAcum());
			jsonObject.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
			jsonObject.put("puDailyAcum", getPuDailyAcum());
			jsonObject.put("pu24HTimestamp", getPu24HTimestamp());
			jsonObject.put("vio72Off", getVio72Off());
			jsonObject.put("off24HTimestamp2", getOff24HTimestamp2());
			jsonObject.put("off24HTimestamp3", getOff24HTimestamp3());
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConvertToJSON: ", e.getMessage());
			ApolloLogger.getInstance().e(TAG, TAG + ".ConvertToJSON", e);
			return null;
		}
		return jsonObject;
	}

	/**
	 * Builds the database row with keys equal to the column names ConvertToEntity reads, so a row
	 * built here carries every column that method needs. Unlike the other conversions it has no
	 * try/catch, so any exception reaches the caller.
	 */
	public ContentValues ConvertToValues()
	{
		ContentValues values = new ContentValues();
		values.put("hosDriverId", getHosDriverId());
		values.put("drvShiftAcum", getDrvShiftAcum());
		values.put("onShiftAcum", getOnShiftAcum());
		values.put("onCycleAcum", getOnCycleAcum());
		values.put("shiftStartTimestamp", getShiftStartTimestamp());
		values.put("cycleStartTimestamp", getCycleStartTimestamp());
		values.put("vioDrvShift", getVioDrvShift());
		values.put("vioOnShift", getVioOnShift());
		values.put("vioOnCycle", getVioOnCycle());
		values.put("sb8H", getSb8H());
		values.put("sbSplitDuration", getSbSplitDuration());
		values.put("sbSplitTimestamp", getSbSplitTimestamp());
		values.put("offSplit", getOffSplit());
		values.put("offSplitTimestamp", getOffSplitTimestamp());
		values.put("vioBreak", getVioBreak());
		values.put("lastBreakTimestamp", getLastBreakTimestamp());
		values.put("deferralDay", getDeferralDay());
		values.put("deferralTimestamp", getDeferralTimestamp());
		values.put("drvDailyAcum", getDrvDailyAcum());
		values.put("onDailyAcum", getOnDailyAcum());
		values.put("offDailyAcum", getOffDailyAcum());
		values.put("sbDailyAcum", getSbDailyAcum());
		values.put("sb10HDaily", getSb10HDaily());
		values.put("off8HDailyAcum", getOff8HDailyAcum());
		values.put("off10HDaily", getOff10HDaily());
		values.put("off24HTimestamp", getOff24HTimestamp());
		values.put("dayStartTimestamp", getDayStartTimestamp());
		values.put("vioDrvDaily", getVioDrvDaily());
		values.put("vioOnDaily", getVioOnDaily());
		values.put("vioShift", getVioShift());
		values.put("vio24HCycle2", getVio24HCycle2());
		values.put("vio24Off", getVio24Off());
		values.put("sb8HDaily", getSb8HDaily());
		values.put("longHaulTimestamp", getLongHaulTimestamp());
		values.put("vioHomeBase", getVioHomeBase());
		values.put("off2HDailyAcum", getOff2HDailyAcum());
		values.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
		values.put("puDailyAcum", getPuDailyAcum());
		values.put("pu24HTimestamp", getPu24HTimestamp());
		values.put("vio72Off", getVio72Off());
		values.put("off24HTimestamp2", getOff24HTimestamp2());
		values.put("off24HTimestamp3", getOff24HTimestamp3());
		return values;
	}

	/**
	 * Returns a field-by-field copy. Every field is a primitive, so the copy shares no mutable
	 * state with the original.
	 */
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null; // never invoked
		}
	}

	public long getCycleStartTimestamp()
	{
		return cycleStartTimestamp;
	}

	public long getDayStartTimestamp()
	{
		return dayStartTimestamp;
	}

	public int getDeferralDay()
	{
		return deferralDay;
	}

	public long getDeferralTimestamp()
	{
		return deferralTimestamp;
	}

	public double getDrvDailyAcum()
	{
		return drvDailyAcum;
	}

	public double getDrvShiftAcum()
	{
		return drvShiftAcum;
	}

	public int getHosDriverId()
	{
		return hosDriverId;
	}

	public long getLastBreakTimestamp()
	{
		return lastBreakTimestamp;
	}

	public long getLongHaulTimestamp()
	{
		return longHaulTimestamp;
	}

	public int getOff10HDaily()
	{
		return off10HDaily;
	}

	public long getOff24HTimestamp()
	{
		return off24HTimestamp;
	}

	public long getOff24HTimestamp2()
	{
		return off24HTimestamp2;
	}

	public long getOff24HTimestamp3()
	{
		return off24HTimestamp3;
	}

	public double getOff2HDailyAcum()
	{
		return off2HDailyAcum;
	}

	public double getOff8HDailyAcum()
	{
		return off8HDailyAcum;
	}

	public double getOffDailyAcum()
	{
		return offDailyAcum;
	}

	public int getOffDutyTimeDeferred()
	{
		return offDutyTimeDeferred;
	}

	public int getOffSplit()
	{
		return offSplit;
	}

	public long getOffSplitTimestamp()
	{
		return offSplitTimestamp;
	}

	public double getOnCycleAcum()
	{
		return onCycleAcum;
	}

	public double getOnDailyAcum()
	{
		return onDailyAcum;
	}

	public double getOnShiftAcum()
	{
		return onShiftAcum;
	}

	public long getPu24HTimestamp()
	{
		return pu24HTimestamp;
	}

	public double getPuDailyAcum()
	{
		return puDailyAcum;
	}

	public int getSb10HDaily()
	{
		return sb10HDaily;
	}

	public int getSb8H()
	{
		return sb8H;
	}

	public int getSb8HDaily()
	{
		return sb8HDaily;
	}

	public double getSbDailyAcum()
	{
		return sbDailyAcum;
	}

	public double getSbSplitDuration()
	{
		return sbSplitDuration;
	}

	public long getSbSplitTimestamp()
	{
		return sbSplitTimestamp;
	}

	public long getShiftStartTimestamp()
	{
		return shiftStartTimestamp;
	}

	public int getVio24HCycle2()
	{
		return vio24HCycle2;
	}

	public int getVio24Off()
	{
		return vio24Off;
	}

	public int getVio72Off()
	{
		return vio72Off;
	}

	public int getVioBreak()
	{
		return vioBreak;
	}

	public int getVioDrvDaily()
	{
		return vioDrvDaily;
	}

	public int getVioDrvShift()
	{
		return vioDrvShift;
	}

	public int getVioHomeBase()
	{
		return vioHomeBase;
	}

	public int getVioOnCycle()
	{
		return vioOnCycle;
	}

	public int getVioOnDaily()
	{
		return vioOnDaily;
	}

	public int getVioOnShift()
	{
		return vioOnShift;
	}

	public int getVioShift()
	{
		return vioShift;
	}

	public void setCycleStartTimestamp(long cycleStartTimestamp)
	{
		this.cycleStartTimestamp = cycleStartTimestamp;
	}

	public void setDayStartTimestamp(long dayStartTimestamp)
	{
		this.dayStartTimestamp = dayStartTimestamp;
	}

	public void setDeferralDay(int sDefDay)
	{
		this.deferralDay = sDefDay;
	}

	public void setDeferralTimestamp(long sDefStartTime)
	{
		this.deferralTimestamp = sDefStartTime;
	}

	public void setDrvDailyAcum(double drvDailyAcum)
	{
		this.drvDailyAcum = drvDailyAcum;
	}

	/**
	 * Rounds the same way as the constructor, so 3.99996 becomes 39999.6, rounds to 40000, and is
	 * stored as 4.0. ConvertToEntity goes through this setter, so loaded values are rounded again.
	 */
	public void setDrvShiftAcum(double drvShiftAcum)
	{
		try
		{
			this.drvShiftAcum = Math.round(drvShiftAcum * 10000d) / 10000d;
		}
		catch (Exception exc)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDrvShiftAcum: ", exc.getMessage());
			ApolloLogger.getInstance().e(TAG, "setDrvShiftAcum", exc);
		}
	}

	public void setHosDriverId(int hosDriverId)
	{
		this.hosDriverId = hosDriverId;
	}

	public void setLastBreakTimestamp(long lastBreakTime)
	{
		this.lastBreakTimestamp = lastBreakTime;
	}

	public void setLongHaulTimestamp(long longHaulTimestamp)
	{
		this.longHaulTimestamp = longHaulTimestamp;
	}

	public void setOff10HDaily(int off10HDaily)
	{
		this.off10HDaily = off10HDaily;
	}

	/**
	 * Overwrites only the newest history slot and does not shift the older two. Use
	 * addMostRecent24HOffDuty to record a new period while keeping the history.
	 */
	public void setOff24HTimestamp(long off0h24HTimestamp)
	{
		this.off24HTimestamp = off0h24HTimestamp;
	}

	public void setOff24HTimestamp2(long off24HTimestamp2)
	{
		this.off24HTimestamp2 = off24HTimestamp2;
	}

	public void setOff24HTimestamp3(long off24HTimestamp3)
	{
		this.off24HTimestamp3 = off24HTimestamp3;
	}

	public void setOff2HDailyAcum(double off2HDailyAcum)
	{
		this.off2HDailyAcum = off2HDailyAcum;
	}

	public void setOff8HDailyAcum(double off8HDailyAcum)
	{
		this.off8HDailyAcum = off8HDailyAcum;
	}

	public void setOffDailyAcum(double offDailyAcum)
	{
		this.offDailyAcum = offDailyAcum;
	}

	public void setOffDutyTimeDeferred(int offDutyTimeDeferred)
	{
		this.offDutyTimeDeferred = offDutyTimeDeferred;
	}

	public void setOffSplit(int offSplit)
	{
		this.offSplit = offSplit;
	}

	public void setOffSplitTimestamp(long offSplitTime)
	{
		this.offSplitTimestamp = offSplitTime;
	}

	/**
	 * Rounded like setDrvShiftAcum, so a NaN input is stored as 0.0.
	 */
	public void setOnCycleAcum(double onCycleAcum)
	{
		try
		{
			this.onCycleAcum = Math.round(onCycleAcum * 10000d) / 10000d;
		}
		catch (Exception exc)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnCycleAcum: ", exc.getMessage());
			ApolloLogger.getInstance().e(TAG, "setOnCycleAcum", exc);
		}
	}

	public void setOnDailyAcum(double onDailyAcum)
	{
		this.onDailyAcum = onDailyAcum;
	}

	/**
	 * Rounded to four decimals like the other shift and cycle totals.
	 */
	public void setOnShiftAcum(double onShiftAcum)
	{
		try
		{
			this.onShiftAcum = Math.round(onShiftAcum * 10000d) / 10000d;
		}
		catch (Exception exc)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnShiftAcum: ", exc.getMessage());
			ApolloLogger.getInstance().e(TAG, "setOnShiftAcum", exc);
		}
	}

	public void setPu24HTimestamp(long pu24HTime)
	{
		this.pu24HTimestamp = pu24HTime;
	}

	public void setPuDailyAcum(double puDailyAcum)
	{
		this.puDailyAcum = puDailyAcum;
	}

	public void setSb10HDaily(int sb10HDaily)
	{
		this.sb10HDaily = sb10HDaily;
	}

	public void setSb8H(int sb8H)
	{
		this.sb8H = sb8H;
	}

	public void setSb8HDaily(int sb8HDaily)
	{
		this.sb8HDaily = sb8HDaily;
	}

	public void setSbDailyAcum(double sbDailyAcum)
	{
		this.sbDailyAcum = sbDailyAcum;
	}

	public void setSbSplitDuration(double sbSplitDuration)
	{
		this.sbSplitDuration = sbSplitDuration;
	}

	public void setSbSplitTimestamp(long sbSplitTime)
	{
		this.sbSplitTimestamp = sbSplitTime;
	}

	public void setShiftStartTimestamp(long shiftStartTime)
	{
		this.shiftStartTimestamp = shiftStartTime;
	}

	/**
	 * Treats offDuration as hours, because it divides by 24, and pushes one history entry for each
	 * whole 24-hour period through addMostRecent24HOffDuty. For offDuration 50, 50 / 24 is 2.08,
	 * truncated to 2, so i runs 1 then 0. First off24HStart minus one calendar day is pushed, then
	 * off24HStart itself. That leaves off24HTimestamp at off24HStart, off24HTimestamp2 one day
	 * earlier, and off24HTimestamp3 holding the newest value from before the call. A duration
	 * under 24 pushes nothing.
	 */
	public void setValuesForOff24H(long off24HStart, double offDuration)
	{
		// number of whole 24h periods in the off duration, limited to 0..3
		int remainingOffDuration = (int) Utils.Clamp((int) (offDuration / 24), 0.0, 3.0);
		// Calendar.getInstance uses the device's default time zone, which decides where each
		// calendar-day step falls.
		Calendar cal = Calendar.getInstance();
		for (int i = remainingOffDuration - 1; i >= 0; i--)
		{
			// Each period ends i calendar days before the end of the off time (epoch seconds).
			// The oldest is added first, so the newest lands in the first slot. A calendar day
			// across a daylight-saving change is not exactly 24 hours.
			cal.setTimeInMillis(off24HStart * 1000);
			cal.add(Calendar.DAY_OF_MONTH, -i);
			addMostRecent24HOffDuty(cal.getTimeInMillis() / 1000);
		}
	}

	/**
	 * Filled from the constructor's vioCycle argument.
	 */
	public void setVio24HCycle2(int vio24HCycle2)
	{
		this.vio24HCycle2 = vio24HCycle2;
	}

	/**
	 * Filled from the constructor's vio24H argument.
	 */
	public void setVio24Off(int vio24Off)
	{
		this.vio24Off = vio24Off;
	}

	/**
	 * The constructor does not set this field, so it gets a value only through this setter,
	 * ConvertToEntity or Gson.
	 */
	public void setVio72Off(int vio72Off)
	{
		this.vio72Off = vio72Off;
	}

	public void setVioBreak(int vioBreak)
	{
		this.vioBreak = vioBreak;
	}

	public void setVioDrvDaily(int vioDrvDaily)
	{
		this.vioDrvDaily = vioDrvDaily;
	}

	public void setVioDrvShift(int vioDrvShift)
	{
		this.vioDrvShift = vioDrvShift;
	}

	public void setVioHomeBase(int vioHomeBase)
	{
		this.vioHomeBase = vioHomeBase;
	}

	public void setVioOnCycle(int vioOnCycle)
	{
		this.vioOnCycle = vioOnCycle;
	}

	public void setVioOnDaily(int vioOnDaily)
	{
		this.vioOnDaily = vioOnDaily;
	}

	public void setVioOnShift(int vioOnShift)
	{
		this.vioOnShift = vioOnShift;
	}

	public void setVioShift(int vioShift)
	{
		this.vioShift = vioShift;
	}
}
