/*
 * Decides whether a message is drawn on the left side: usually true for others' messages and false
 * for one's own, but in a "25" group an ordinary member sees only the owner's and admins' messages
 * on the left.
 */
package com.dalvadex.shangm.utils;

import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.List;

public class ChatLeftMassageUtil {
    /**
     * uoid must be non-null, since uoid.equals is called directly.
     */
    public static Boolean isLeftMassage(SyLR gp, List<String> adminIds,GMsg msg,String uoid){
        if(gp!=null&&"25".equals(gp.getTp())){
            if((gp.getOid()!=null&&uoid.equals(gp.getOid())) || (adminIds!=null&&adminIds.size()>0&&adminIds.contains(uoid))){// 群主和顾问登录
                if(msg!=null && uoid.equals(msg.getOid())){// 自己
                    return false;
                }else{
                    return true;
                }
            }else{// 其他普通顾问登录情况
                // E.g. an ordinary member sees another ordinary member's message, and also their
                // own, on the right.
                if(gp!=null&&gp.getOid()!=null&&msg!=null&&msg.getOid()!=null && (gp.getOid().equals(msg.getOid()) || (adminIds!=null&&adminIds.size()>0&&adminIds.contains(msg.getOid())) )){// 群主和顾问
                    return true;
                }else{// 普通顾问
                    return false;
                }
            }
        }else{// 普通群
            if(msg!=null && uoid.equals(msg.getOid())){// 自己
                return false;
            }else{
                return true;
            }
        }
    }
}
