/*
 * Sends app metrics to a StatsD server: per-endpoint status counts and latencies, named log
 * counters and error-class counters. A single lazily created instance holds the server address and
 * three switches that setConfig sets. URL metrics start disabled, so nothing is recorded for
 * requests until setConfig turns them on. Each call opens its own NonBlockingStatsDClient with a
 * package-based prefix, sends its metrics and stops the client, and every exception is swallowed
 * so reporting never throws to the caller. Dots in metric parts become underscores so each part
 * stays one StatsD name segment.
 */
package especial.core.performancemonitor;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.timgroup.statsd.NonBlockingStatsDClient;
import com.timgroup.statsd.StatsDClient;
import com.timgroup.statsd.StatsDClientErrorHandler;

import okhttp3.Response;

import com.selbedex.android.util.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Monitor {

    private static final String REPLACE_CHAR = "_";
    private final String TAG = "STATSD";
    /**
     * Shared instance, created by getInstance on its first call without any locking.
     */
    private static Monitor monitor= null;
    /**
     * Device suffix built once by getInstance and appended to every counter name, but not to
     * latency timers.
     */
    private static String APP_DETAILS=null;
    private String STATSD_URL="statsd.example";
    private int PORT=9125;
    private boolean enabled_url =false;
    private boolean enabled_error =true;
    private boolean enabled_log=true;
    private final String PACKAGE= AppConfig.getInstance().getPackageName();
    /**
     * Controls Logcat debug output only; it is separate from enabled_log, which controls
     * statsdLog.
     */
    private boolean log=false;
    private StatsDClientErrorHandler handler = new StatsDClientErrorHandler() {
        @Override
        public void handle(Exception e) {
            Log.e("Statsd Error",String.valueOf(e.getMessage()));
        }
    };

    public Monitor() {
    }

    public static Monitor getInstance(){

        if (monitor == null) {
            monitor = new Monitor();
            if(AppConfig.getInstance()!=null){
                try {
                    APP_DETAILS=getDeviceDetails();
                }catch (Exception e){}
            }
        }
        return monitor;
    }

    public void setConfig(String statsd_url,int statsd_port,boolean url,boolean error,boolean log){
        // The settings apply only as a group. A URL of five characters or fewer, or a port that is
        // not positive, leaves the address and all switches unchanged; e.g. setConfig("host",
        // 8125, ...) is ignored.
        if(statsd_url.length()>5 && statsd_port>0){
            this.STATSD_URL=statsd_url;
            this.PORT=statsd_port;
            this.enabled_url =url;
            this.enabled_error=error;
            this.enabled_log=log;
        }

    }

    /**
     * statsd logging from okhttp response
     * (url,latency,statuscode)
     */
    public void statsdForOkhttpResponse(Response response){
        if(enabled_url && response!=null) {

            try {

                // Latency is the gap between OkHttp's sent and received timestamps, e.g. sent at
                // 1000 and received at 1240 gives 240 ms.
                long latency = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                statsdForUrl(response.request().url().toString(), latency, response.code());

            }catch (Exception e){ }
        }

    }

    /**
     * statsd logging from
     * (url,latency,statuscode)
     */
    public void statsdForUrl(String endPoint,long latency,int code){
       if(enabled_url &&  endPoint!=null && latency>=0 && code>=200){

           try {
               endPoint = getName(endPoint);
               if(endPoint==null){
                   // URLs that getName cannot name, such as non-http strings or a bare host with
                   // no path, are grouped under others.
                   endPoint="others";
               }
               if(log){
                   Log.d(TAG, "statsdForUrl: "+endPoint+" "+code+" "+latency);
               }


               if( endPoint.contains(".") ){
                   endPoint=endPoint.replace(".",REPLACE_CHAR);
               }

               StatsDClient statsd = new NonBlockingStatsDClient(PACKAGE+".performance",STATSD_URL,PORT,handler);
               statsd.incrementCounter(endPoint+".status."+code+APP_DETAILS);
               statsd.recordExecutionTime(endPoint+".latency", latency);
               statsd.stop();

           }catch (Exception e) {
           }

        }
    }

    /**
     * statsd for log
     * @param log
     */
    public void statsdLog(String log){
        if(enabled_log && log!=null) {
            try {
                // For example, a log "cart.open" is counted as cart_open plus the device suffix
                // under the .log prefix.
                if( log.contains(".") ){
                    log=log.replace(".",REPLACE_CHAR);
                }
                StatsDClient statsd = new NonBlockingStatsDClient(PACKAGE+".log",STATSD_URL,PORT,handler);
                statsd.incrementCounter(log+APP_DETAILS);
                statsd.stop();
            }catch (Exception e) {
            }
        }
    }

    /**
     * statsd for error
     * @param error
     */
    public void statsdError(Throwable error){
        // Errors without a message are skipped. The device text and stack trace are built only for
        // the debug log. The counter uses the error class alone, e.g.
        // java.lang.IllegalStateException becomes java_lang_IllegalStateException plus the device
        // suffix.
        if(enabled_error && error!=null && error.getMessage()!=null){

            try {
               String device = getDeviceDetails();
                String message = stackTraceToString(error);
                String confirmation = error.getMessage();
                String errorclass=error.getClass().getCanonicalName();
                if (message == null || confirmation==null) return;

                if(device != null) message = device + message;

                if(log) Log.d(TAG, "statsdError: Trace: " + message);
                if(log) Log.d(TAG, "statsdError: Message: " + confirmation);
                if(log) Log.d(TAG, "statsdError: Class: " + errorclass);

                if( errorclass.contains(".") ){
                    errorclass=errorclass.replace(".",REPLACE_CHAR);
                }

                StatsDClient statsd = new NonBlockingStatsDClient(PACKAGE+".error",STATSD_URL,PORT,handler);
                statsd.incrementCounter(errorclass+APP_DETAILS);
                statsd.stop();

            }catch (Exception e){ }

        }
    }

    private String stackTraceToString(Throwable e) throws Exception{

        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    /**
     * Names an http URL: a host containing image gives image. Otherwise it takes the first path
     * segment if it is longer than one character, else the second if that is longer than one
     * character, else null; e.g. /a/cart gives cart.
     */
    private String getName(String url)throws Exception{

        if (url.contains("http")){

            Uri u = Uri.parse(url);
            if (!u.getHost().isEmpty() && u.getHost().contains("image")) return "image";
            if (u.getPathSegments().isEmpty()) {
                return null;
            }
            else if(u.getPathSegments().size()>0 && u.getPathSegments().get(0)!=null && u.getPathSegments().get(0).length()>1) {
                return u.getPathSegments().get(0);
            }
            else if(u.getPathSegments().size()>1 && u.getPathSegments().get(1)!=null && u.getPathSegments().get(1).length()>1) {
                return u.getPathSegments().get(1);
            }

        }
        return null;
    }

    private static String getDeviceDetails() throws Exception{

        // Dots in each Build value are replaced so it stays one segment, e.g.
        // .sdk.28.device.d.model.m.board.b.manufacture.x.version.42. If any part throws, the
        // assignment never happens and the result is empty.
        String details="";
        try {
                details += ".sdk."+(Build.VERSION.SDK_INT + "").replace(".",REPLACE_CHAR)+
                ".device."+ Build.DEVICE.replace(".",REPLACE_CHAR)+
                ".model."+Build.MODEL.replace(".",REPLACE_CHAR)+
                ".board."+Build.BOARD.replace(".",REPLACE_CHAR)+
                ".manufacture."+Build.MANUFACTURER.replace(".",REPLACE_CHAR)+
                ".version."+AppConfig.getInstance().getVersionCode();
        }catch (Exception e){}
        return details;
    }
}
