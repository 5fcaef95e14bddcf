/*
 * Picks a bit rate for live streaming from the current network type and reports it through
 * OnSelectingBitRate. Cellular and unknown network cases answer at once. On wifi, the live hosts
 * are resolved through HTTP DNS and the first domain's IPs are speed-tested. The minimum-speed
 * result is then mapped to 800, 600, 400 or 0. Each failure on the wifi path goes to onError, with
 * the throwable when there is one and null otherwise.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;
import android.content.Context;

import com.duanqu.qupai.detect.connection.ConnectSpeedDetect;
import com.duanqu.qupai.detect.connection.DomainInfo;
import com.duanqu.qupai.detect.connection.DomainResolveCallback;
import com.duanqu.qupai.detect.connection.DomainResolveResponse;
import com.duanqu.qupai.detect.connection.HttpDNSResolve;
import com.duanqu.qupai.detect.connection.IpInfo;
import com.duanqu.qupai.detect.connection.SpeedDetectCallback;
import com.duanqu.qupai.detect.connection.SpeedDetectResult;

import java.util.List;

public class LiveBitRateSelector {

  public static final String LIVE_BIT_RATE = "live-bit-rate";
  public static final int HIGH_BIT_RATE = 800;
  public static final int MIDDLE_BIT_RATE = 600;
  public static final int LOW_BIT_RATE = 400;

  /**
   * On wifi the method returns before a result exists, and the callback fires later from the DNS
   * and speed-test callbacks. A network type that the switch does not list returns without calling
   * the callback at all.
   */
  public static void selectBitRate(final Context context, final OnSelectingBitRate callback) {
    int networkType = SystemCalculateUtil.getNetworkType(context);
    int phoneOperator = SystemCalculateUtil.getPhoneOperator(context);
    switch (networkType) {
      case 0:  //无网络
      case 2:  //无法判断，不敢断定就当是2g吧
      case 5: //未知
        // These cases report 0, the same value determineWifiBitRate gives for a speed of 60000 or
        // less.
        callback.onFinishSelectBitRate(0);
        break;
      case 1:  //wifi
        HttpDNSResolve.domainResolve(context.getString(R.string.live_dns_hosts), new DomainResolveCallback() {
          @Override
          public void onSuccess(DomainResolveResponse domainResolveResponse) {
            if(domainResolveResponse != null){
              List<DomainInfo> dns = domainResolveResponse.getDns();
              if(dns != null && dns.size() > 0) {
                // Only the first domain in the DNS answer is tested. Its IpInfo list is copied
                // into a plain String array for ConnectSpeedDetect.
                DomainInfo liveDomainInfo = dns.get(0);
                String[] ips = new String[liveDomainInfo.getIps().size()];
                List<IpInfo> ips1 = liveDomainInfo.getIps();
                int size1 = ips1.size();
                for(int i = 0 ; i < size1 ; i++){
                  ips[i] = ips1.get(i).getIp();
                }
                ConnectSpeedDetect.detectSpeed(ips,
                    new SpeedDetectCallback() {
                      @Override
                      public void onDetectResult(List<SpeedDetectResult> results, SpeedDetectResult minSpeedResult) {
                        // Only minSpeedResult is used; when it is absent, that counts as an error
                        // with no throwable.
                        if(minSpeedResult != null){
                          int transSpeed = minSpeedResult.getTransSpeed();
                          int bitRate = determineWifiBitRate(transSpeed);
                          callback.onFinishSelectBitRate(bitRate);
                        }else{
                          callback.onError(null);
                        }
                      }

                      @Override
                      public void onError(Throwable throwable) {
                        callback.onError(throwable);
                      }
                    });
              }else{
                callback.onError(null);
              }
            }else{
              callback.onError(null);
            }
          }

          @Override
          public void onFailed(Throwable throwable) {
            callback.onError(throwable);
          }
        });
        break;
      case 3: //2G
        // Operator 2 gets MIDDLE_BIT_RATE; 1, 3 and any other code get LOW_BIT_RATE.
        if(phoneOperator == 1 || phoneOperator == 3){
          //中国移动or中国铁通
          callback.onFinishSelectBitRate(LOW_BIT_RATE);
        }else if(phoneOperator == 2){
          //中国联通
          callback.onFinishSelectBitRate(MIDDLE_BIT_RATE);
        }else{
          callback.onFinishSelectBitRate(LOW_BIT_RATE);
        }
        break;
      case 4:  //3G
        callback.onFinishSelectBitRate(MIDDLE_BIT_RATE);
        break;
    }
  }

  /**
   * 根据wifi网速确定比特率
   */
  private static final int determineWifiBitRate(int transSpeed) {
    // The thresholds are strictly greater-than: 120000 maps to 800, 90000 to 600, 70000 to 400,
    // and exactly 60000 or less to 0.
    return transSpeed > 110000 ? HIGH_BIT_RATE : transSpeed > 80000 ? MIDDLE_BIT_RATE : transSpeed > 60000 ? LOW_BIT_RATE :  0;
  }

  /**
   * onError can receive null, which happens for a missing DNS response, an empty domain list, or
   * no minimum speed result.
   */
  public static interface OnSelectingBitRate{
    void onFinishSelectBitRate(int bitRate);
    void onError(Throwable throwable);
  }
}
