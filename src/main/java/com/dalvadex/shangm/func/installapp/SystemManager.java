/*
 * Runs shell commands on the device. RootCommand pipes one command into a root shell and waits for
 * its exit code. setPermission starts a chmod process on a path and does not wait for it.
 */
package com.dalvadex.shangm.func.installapp;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

public class SystemManager {
    /**
     *   通过 su 执行命令，返回进程退出码，出错时返回 -1
     */
    public static int RootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        int i = 0;
        try {
            // The command goes to the su process's standard input rather than being passed as an
            // argument, so it runs inside that root shell; the trailing exit line ends the shell
            // so that waitFor can return.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // Blocks until the shell exits; the value is the shell's exit status.
            i = process.waitFor();
            Log.d("SystemManager", "i:"+i);
        } catch (Exception e) {
            Log.d("SystemManager", e.getMessage());
            // The finally block still runs before this return, closing the stream and destroying
            // the process.
            return -1;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return i;
    }

    public static void setPermission(String filePath) {
        String command = "chmod 777 " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            // exec returns without waiting, so the permission change may not have happened when
            // this method returns.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
