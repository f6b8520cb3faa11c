/*
 * Reports per-group live-room time to the server. It takes today's GMT date as a yyyyMMdd number
 * and passes it to LogLivingDao.updateFixTime. It then loads the LogLiving records between the
 * time stored in LogStat and today. For each group and date that has no LogStat row yet, it posts
 * the date, group and seconds. On error "0" it saves a LogStat row, which marks that pair as
 * reported so later runs skip it.
 */
package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LogLivingDao;
import com.dalvadex.shangm.db.LogStatDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.logging.LogLiving;
import com.dalvadex.shangm.model.logging.LogStat;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class LivingActionTraceService extends IntentService {
	private static final String TAG = "LivingActionTraceService";
	
	public LivingActionTraceService() {
		super(LivingActionTraceService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			// Parsing the yyyyMMdd string as a long keeps dates in calendar order when compared as
			// numbers.
			long startDate = Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(new Date()));
			LogLivingDao.updateFixTime(x.getDb(MyApp.daoConfig), startDate);
			long finishDate = LogStatDao.selectTime(x.getDb(MyApp.daoConfig));
			// finishDate, read from LogStat, is passed before today's date as the other end of the
			// range.
			List<LogLiving> list = LogLivingDao.find(x.getDb(MyApp.daoConfig),finishDate,startDate);
			if(list != null && list.size()>0){
				for(LogLiving log : list){
					long count = LogStatDao.selectCount(x.getDb(MyApp.daoConfig),log.getGno(),log.getLvDate());
					// A count of zero means this group and date have not been reported yet;
					// reported pairs are skipped.
					if(count <= 0){
						RequestParams params1 = new RequestParams(getString(R.string.http_ssl_service_url)+"/god/groupLiveRoom/662365");
						params1.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						params1.setCacheMaxAge(30 * 1000);
						params1.setConnectTimeout(60 * 1000);
						String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
						// Without a token the whole run stops, not just this record; unsent
						// records stay eligible next time.
						if (!StringUtils.isEmpty(token)) {
							params1.addBodyParameter("access_token",token);
							
							// lvDate is stored as yyyyMMdd digits and reformatted by FormatUitl
							// before sending.
							params1.addBodyParameter("d", FormatUitl.getDate_yyyyMMdd_to_(String.valueOf(log.getLvDate())));
							params1.addBodyParameter("gno", log.getGno());
							// The same seconds value is stored as lvTime once the post succeeds.
							params1.addBodyParameter("sec", String.valueOf(log.getsTime()));
							params1.addBodyParameter("fromApp", MyApp.fromApp);
							
							String response = x.http().postSync(params1, String.class);
							if (response != null) {
								EntityData entityData = EntityData.fromJson(response);
								// Only error "0" writes the LogStat row; any other reply leaves
								// the record to be retried on the next run.
								if(entityData != null && "0".equals(entityData.getError())){
									LogStat stat = new LogStat();
									stat.setGno(log.getGno());
									stat.setLvDate(log.getLvDate());
									stat.setLvTime(log.getsTime());
									LogStatDao.save(x.getDb(MyApp.daoConfig), stat);
								}
							}
						}else{
							return;
						}
					}
				}
			}
		}catch(Throwable t){
			
		}
	}

}
