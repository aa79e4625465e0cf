/*
 * Each thread reads a text file, gets the engine named "SecXV3Default" and signs the file's text
 * 60 times, printing each signature, so starting several threads signs concurrently. n only labels
 * the start and end messages.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;

public class TaskThread extends Thread {

    public int n;

    public TaskThread(int n) {
        this.n = n;
    }

    public void run() {

        System.out.println("第" + n + "个线程启动！！！");

        SecurityEngineDeal securityEngine = null;
        try {
            byte[] plainData = new FileUtil().readFile("C:/zhengshu/test.txt");
            // 获取实例
            String plainDataStr = new String(plainData);
            securityEngine = SecurityEngineDeal.getInstance("SecXV3Default");
            for (int i = 0; i < 60; i++) {

                String encode = securityEngine.signData(plainDataStr);

                System.out.println("%%%%%%%% = " + encode);
            }

            System.out.println("第" + n + "个线程结束。。。");

        } catch (Exception e) {
            e.printStackTrace();
            // finalizeEngine runs only on the failure path, and only if getInstance had already
            // returned an engine.
            if (securityEngine != null) {
                securityEngine.finalizeEngine();
            }
        }
    }

}
