/*
 * Records time spans in LogLiving rows keyed by lvDate and gno, and reads them back as per-day
 * totals. A row with eTime 0 counts as open: findCurrent finds it again and updateEndTime closes
 * it. Rows still open from earlier dates are closed by updateFixTime, and find sums the closed
 * spans. Every method logs and swallows database errors, so callers get null, an empty list or no
 * change instead of an exception.
 */
package com.dalvadex.shangm.db;

import android.util.Log;

import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.model.logging.LogLiving;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;

public class LogLivingDao {

    public static void save(DbManager db, LogLiving ll) {
        try {
            db.save(ll);
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }

    /**
     * Matches only open rows (eTime 0) for the given day and gno. orderBy("id", true) sorts
     * descending, so with several open rows the newest id wins. Returns null if none match or on
     * error.
     */
    public static LogLiving findCurrent(DbManager db, long lvDate, String gno) {
        LogLiving ll = null;
        try {
            ll = db.selector(LogLiving.class)
                    .where(WhereBuilder.b("eTime", "=", 0)
                            .and("lvDate", "=", lvDate)
                            .and("gno", "=", gno))
                    .orderBy("id", true).findFirst();
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
        return ll;
    }

    public static void updateEndTime(DbManager db, LogLiving ll) {
        try {
            // Closes the span by its id, writing the value of StringUtils.getSysTimeSecond() into
            // eTime.
            db.update(LogLiving.class,
                    WhereBuilder.b("id", "=", ll.getId()),
                    new KeyValue("eTime", StringUtils.getSysTimeSecond()));
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }

    public static void updateFixTime(DbManager db, long lvDate) {
        try {
            // Rows still open on a day before lvDate get a fixed end of sTime plus 300, so find
            // counts them instead of skipping them.
            SqlInfo sql = new SqlInfo("update LogLiving set eTime = sTime + 300 where eTime = 0 and lvDate < ?");
            sql.addBindArg(new KeyValue("lvDate", lvDate));
            db.execNonQuery(sql);
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }
    }

    public static List<LogLiving> find(DbManager db, long sDate, long eDate) {
        List<LogLiving> list = new ArrayList<LogLiving>();
        try {
            // If the table was never created, returns an empty list without querying.
            if (db.getTable(LogLiving.class).tableIsExist()) {
                // Both date bounds are exclusive. The eTime > sTime test skips open rows, whose
                // eTime is 0, and the summed duration is aliased as sTime.
                StringBuilder s = new StringBuilder("select lvDate,gno,sum(eTime-sTime) as  sTime from LogLiving where lvDate >");
                s.append(sDate);
                s.append(" and lvDate <").append(eDate);
                s.append(" and eTime > sTime");
                s.append(" group by lvDate,gno");
                List<DbModel> dbList = db.findDbModelAll(new SqlInfo(s.toString()));
                if (dbList != null && dbList.size() > 0) {
                    for (int ii = 0; ii < dbList.size(); ii++) {
                        DbModel dm = dbList.get(ii);
                        LogLiving lg = new LogLiving();
                        lg.setGno(dm.getString("gno"));
                        lg.setLvDate(dm.getLong("lvDate"));
                        // sTime carries the total: spans 100–400 and 500–650 for the same day and
                        // gno give 450.
                        lg.setsTime(dm.getLong("sTime"));
                        list.add(lg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DATA", "", e);
        }

        return list;
    }


}
