package com.duanqu.qupai.dao.mqtt;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.bean.MqttConnectionForm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttHelper {
    private static final String TAG = MqttHelper.class.getSimpleName();
    /**
     * The saved arguments let reconnect rebuild the connection with the same settings.
     */
    private boolean useSSL = false;
    private MqttAndroidClient mMqttClient;
    private Context mContext;
    private MqttConnectionForm mConnectionForm;
    private MqttCallback mMqttCallback;
    private MqttTraceHandler mMqttTraceHandler;
    private IMqttActionListener mActionListener;
    private MqttConnectOptions mConOpt;
    private Object mUserContext;

    public MqttAndroidClient createMqttConnection(Context context, MqttConnectionForm connectionForm,
                                                  MqttCallback mqttCallback, MqttTraceHandler traceHandler,
                                                  IMqttActionListener actionListener, boolean useSSL) {
        this.mContext = context;
        this.mConnectionForm = connectionForm;
        this.mMqttCallback = mqttCallback;
        this.mMqttTraceHandler = traceHandler;
        this.mActionListener = actionListener;
        this.useSSL = useSSL;
        mConOpt = new MqttConnectOptions();

        String ssl_key = "";
        final String BASE_ADRESS = "tcp://";
        final String BASE_SSL_ADRESS = "ssl://";
        String mqtturi = BASE_ADRESS;
        if (useSSL) {
            mqtturi = BASE_SSL_ADRESS;
        }
        mqtturi += connectionForm.getServerIp() + ":" + connectionForm.getPort();

        // The form's client id names the session on the broker. With clean session off, the broker
        // keeps subscriptions and queued messages under that id.
        mMqttClient = new MqttAndroidClient(context, mqtturi, connectionForm.getClientId());

        if (useSSL && ssl_key != null)
        {
            try {
                if (!ssl_key.equalsIgnoreCase(""))
                {
                    FileInputStream key = new FileInputStream(ssl_key);
                    mConOpt.setSocketFactory(mMqttClient.getSSLSocketFactory(key, "mqtttest"));
                }
            } catch (MqttSecurityException e) {
                Log.e(context.getClass().getCanonicalName(), "MqttException Occured: ", e);
            } catch (FileNotFoundException e) {
                Log.e(context.getClass().getCanonicalName(), "MqttException Occured: SSL Key file not found", e);
            }
        }
        int timeout = connectionForm.getTimeOut();
        int keepalive = connectionForm.getKeepAlive();

        if (connectionForm.getUsername() != null) {
            mConOpt.setUserName(connectionForm.getUsername());
        }

        if (connectionForm.getPassword() != null) {
            mConOpt.setPassword(connectionForm.getPassword().toCharArray());
        }

        mConOpt.setCleanSession(connectionForm.isCleanSession());
        // A timeout of zero or less leaves the library default in place.
        if (timeout > 0) {
            mConOpt.setConnectionTimeout(timeout);
        }
        // A keep-alive of 0 is applied and turns keep-alive pings off in MQTT. Negative values
        // keep the library default.
        if (keepalive >= 0) {
            mConOpt.setKeepAliveInterval(keepalive);
        }

        // The wrapped callback and the trace handler are installed before connect starts.
        mMqttClient.setCallback(setMqttCallback(mqttCallback));
        mMqttClient.setTraceCallback(traceHandler);

        // connect only starts the attempt. This method returns the client before the connection is
        // up, and success or failure arrives at actionListener.
        connect(mMqttClient, mConOpt, null, actionListener);

        return mMqttClient;
    }

    private void connect(MqttAndroidClient mqttAndroidClient, MqttConnectOptions conOpt, Object userContext, IMqttActionListener actionListener) {
        if (mqttAndroidClient != null) {
            try {
                // An MqttException thrown while starting the connect is only printed. The caller
                // still receives the client.
                mqttAndroidClient.connect(conOpt, null, actionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * 断线重连
	 */
	public MqttAndroidClient reconnect() {
		// Needs an earlier createMqttConnection call. It releases the current client and builds a
		// new one from the stored arguments rather than reusing it.
		if (mMqttClient != null) {
			try {
				// A failing disconnect is printed, and unregisterResources still runs so the old
				// client releases its service binding.
				mMqttClient.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMqttClient.unregisterResources();
		}
		// The new client replaces mMqttClient and uses the same form, so it has the same client id
		// and options.
		mMqttClient = createMqttConnection(mContext, mConnectionForm, mMqttCallback, mMqttTraceHandler, mActionListener, useSSL);
		return mMqttClient;
	}

    /**
     * The caller's callback may be null. Each event is then handled only by the wrapper.
     */
    private MqttCallback setMqttCallback(final MqttCallback mqttCallback) {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                if (mqttCallback != null) {
                    mqttCallback.connectionLost(cause);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The payload is decoded as UTF-8 only for the log line; the handler and the
                // caller receive the raw message.
                String messContent = message.getPayload() == null ? null : new String(message.getPayload(),"UTF-8");
                Log.d(TAG, "====== messageArrived, topic = " +topic+ ", message content = " + messContent);
                // The handler runs before the caller's callback. An exception thrown by the
                // handler leaves messageArrived and skips the caller's callback.
                MqttMsgHandler.getInstance().handleMessage(message, topic);
                if (mqttCallback != null) {
                    mqttCallback.messageArrived(topic, message);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                if (mqttCallback != null) {
                    mqttCallback.deliveryComplete(token);
                }
            }
        };
    }

    public void disconnect() {
        if (mMqttClient != null) {
            try {
                // If disconnect throws, unregisterResources and the nulling are skipped, and the
                // field keeps the old client.
                mMqttClient.disconnect();
                mMqttClient.unregisterResources();
                mMqttClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
