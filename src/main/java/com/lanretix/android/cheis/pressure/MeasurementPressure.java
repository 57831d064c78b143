/*
 * Records barometer readings in the background and, for a given GPS fix, reports the pressure
 * nearest in time plus a steadiness score. startPressure runs getPressure on a new thread, which
 * registers a listener that appends time-stamped readings to mPressureDataList. getPressureLogData
 * later searches that list by time, gathers earlier samples spaced by the extract interval, and
 * passes them to calclationRegressionTrend. stopPressure waits for the thread and unregisters the
 * listener; the list stays readable afterwards.
 */
package com.lanretix.android.cheis.pressure;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lanretix.android.cheis.location.GPSLocation;
import com.lanretix.android.cheis.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeasurementPressure {
    private static final String TAG = "MeasurementPressure";
    /**
     * Used for both limits whenever the caller passes a max smaller than the min.
     */
    private static final int DEFAULT_SAMPLE_MAX = 10;
    private static final int DEFAULT_SAMPLE_MIN = 5;
    private Context mContext = null;
    private SensorManager mSensorManager;
    private SensorEventListener mPressureListener;
    private Thread mMeasurementPressureThread;
    private List<PressureData> mPressureDataList = null;
    /**
     * Milliseconds between samples: it becomes microseconds for registerListener and is subtracted
     * from millisecond timestamps when stepping back through samples.
     */
    private int mExtractInterval;
    /**
     * Upper bound on samples fed to the trend fit; zero or less skips the fit entirely.
     */
    private int mSampleMax;
    /**
     * Sample counts below this get 90 added to the trend score.
     */
    private int mSampleMin;
    /**
     * Wall-clock time of the first reading, the zero point for every elapsedTime.
     */
    private long mFirstPressureTime;
    
    public MeasurementPressure(Context context, int extractInterval, int sampleMax,
            int sampleMin) {
        Log.d(TAG, "start - getPressure(Context, int, int, int)");
        Log.d(TAG, "extractInterval : " + extractInterval
                + " sampleMax : " + sampleMax + " sampleMin : " + sampleMin);

        this.mContext = context;

        mExtractInterval = extractInterval;
        // Example: max 3 with min 8 becomes max 10 with min 5; equal values are kept as given.
        if (sampleMax < sampleMin) {
            mSampleMax = DEFAULT_SAMPLE_MAX;
            mSampleMin = DEFAULT_SAMPLE_MIN;
        } else {
            mSampleMax = sampleMax;
            mSampleMin = sampleMin;
        }

        Log.d(TAG, "mExtractInterval : " + mExtractInterval
                + " mSampleMax : " + mSampleMax + " mSampleMin : " + mSampleMin);

        mSensorManager = (SensorManager) mContext.
                getSystemService(Context.SENSOR_SERVICE);

        mPressureDataList = new ArrayList<PressureData>();

        Log.d(TAG, "end1 - getPressure(Context, int, int, int)");
    }

    public void startPressure() {
        Log.d(TAG, "startPressure()");
        Log.d(TAG, "@@@ 気圧情報取得開始");

        // Captured so the thread body can store the listener on this instance.
        final MeasurementPressure measurement = this;
        mMeasurementPressureThread = new Thread() {
            public void run() {
                getPressure(measurement);
            }
        };

        mMeasurementPressureThread.start();

        Log.d(TAG, "end - startPressure()");
    }

    private void getPressure(MeasurementPressure pressure) {
        Log.d(TAG, "start - getPressure(MeasurementPressure)");

        // With no pressure sensor the thread ends without registering, so mPressureListener stays
        // null and stopPressure skips unregistering.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        if (sensors.isEmpty()) {
            Log.d(TAG, "end1 - getPressure(Pressure)");
            return;
        }

        SensorEventListener pressureListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    PressureData data = new PressureData();
                    // Stamped with arrival time rather than the event's own timestamp, so list
                    // order matches time order.
                    data.time = Calendar.getInstance().getTimeInMillis();
                    data.pressure = event.values[0];

                    Log.d(TAG, "onSensorChanged(): 時刻 = " + data.time + " 気圧 = " + data.pressure + "hPa");

                    // The first reading defines the time origin; later readings store their offset
                    // from it.
                    if (mPressureDataList.size() == 0) {
                        mFirstPressureTime = data.time;
                        data.elapsedTime = 0;
                    } else {
                        data.elapsedTime = data.time - mFirstPressureTime;
                    }

                    mPressureDataList.add(data);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
        };

        // Kept on the instance so stopPressure can unregister it.
        pressure.mPressureListener = pressureListener;

        // Only the first pressure sensor is used; the sampling period argument is in microseconds,
        // hence the factor 1000.
        mSensorManager.registerListener(pressureListener,
                sensors.get(0), mExtractInterval * 1000);

        Log.d(TAG, "end - getPressure(Pressure)");
    }

    public void stopPressure() {
        Log.d(TAG, "stopPressure()");
        Log.d(TAG, "@@@ 気圧情報取得停止");

        if (mMeasurementPressureThread != null) {
            // Only a thread sleeping with a timeout is interrupted. join() then waits until
            // registration has finished.
            if (mMeasurementPressureThread.getState() == Thread.State.TIMED_WAITING) {
                mMeasurementPressureThread.interrupt();
            }

            try {
                // Waits for the thread to finish so the listener field is set before it is checked
                // below.
                mMeasurementPressureThread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "InterruptedException1", e);
            }
        }
        if (mPressureListener != null) {
            mSensorManager.unregisterListener(mPressureListener);
        }
        mMeasurementPressureThread = null;
        // The sensor manager and collected readings are kept, so getPressureLogData still works
        // after stopping.
        mContext = null;

        Log.d(TAG, "end1 - stopPressure()");
    }

    /**
     * Returns pressure and trend -1 when the device has no pressure sensor, null when there is no
     * usable fix time or no readings yet, otherwise the reading closest to the fix time.
     */
    public PressureLogData getPressureLogData(GPSLocation.GpsData gpsData) {
        Log.d(TAG, "start - getPressureLogData(String)");

        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        if (sensors.isEmpty()) {
            PressureLogData ret = new PressureLogData();
            ret.pressure = -1d;
            ret.pressureTrend = -1d;

            Log.d(TAG, "end6 - getPressureLogData(GpsData)");

            return ret;
        }

        if (gpsData == null) {
            Log.d(TAG, "end1 - getPressureLogData(String)");
            return null;
        }

        if (mPressureDataList == null || mPressureDataList.isEmpty()) {
            Log.d(TAG, "end2 - getPressureLogData(String)");
            return null;
        }
    
        long gpsTime = gpsData.terminalTime;
        if (gpsTime == -1) {
            Log.d(TAG, "end3 - getPressureLogData(String)");
            return null;
        }
    
        Log.d(TAG, "gpsTime : " + gpsTime);

        int pos = getNearGpsTimePosition(gpsTime);
        if (pos == -1) {
            Log.d(TAG, "end4 - getPressureLogData(String)");
            return null;
        }
    
        PressureLogData ret = new PressureLogData();
        ret.pressure = mPressureDataList.get(pos).pressure;

        Log.d(TAG, "pos : " + pos +  " pressure : " + ret.pressure);
    
        // A zero or negative sample limit skips the fit and reports 90, the same score given for
        // too few samples.
        if (mSampleMax <= 0) {
            ret.pressureTrend = 90d;
    
            Log.d(TAG, "end5 - getPressureLogData(String)");
            
            return ret;
        }
    
        long time = mPressureDataList.get(pos).time;
        List<PressureData> sampleList = new ArrayList<PressureData>();

        // Steps backward in time by mExtractInterval, taking the reading nearest each step,
        // starting at the reading nearest the fix.
        while (sampleList.size() < mSampleMax && pos != -1) {
        	PressureData tmpData = mPressureDataList.get(pos);

            Log.d(TAG, "time : " + tmpData.time
                    + " elapsedTime : " + tmpData.elapsedTime
                    + " pressure : " + tmpData.pressure);

            if (sampleList.size() != 0) {
            	PressureData lastData = sampleList.get(sampleList.size() - 1);
                // Once the step passes the oldest reading, the nearest one repeats, which ends the
                // walk; e.g. readings at 0, 1000 and 2000 ms with interval 1000 starting at 2000
                // give three samples, then index 0 repeats.
                if (lastData.time == tmpData.time) {
                    Log.d(TAG, "break create sampleList loop");
                    break;
                }
            }

            sampleList.add(tmpData);
            time -= mExtractInterval;
            pos = getNearGpsTimePosition(time);
        }
    
        PressureData[] sampleData = sampleList.toArray(new PressureData[0]);
        ret.pressureTrend = calclationRegressionTrend(sampleData);

        Log.d(TAG, "pressure : " + ret.pressure
                + " pressureTrend : " + ret.pressureTrend);

        Log.d(TAG, "end - getPressureLogData(String)");

        return ret;
    }

    /**
     * Linear scan for the reading whose time is closest to the argument; on ties the earliest
     * index wins because only a strictly smaller gap replaces it. Returns -1 only for an empty
     * list.
     */
    private int getNearGpsTimePosition(long gpsTime) {
        int ret = -1;
        long diff = Long.MAX_VALUE;
        
        for (int i = 0; i < mPressureDataList.size(); i++) {
            long tmpTime = mPressureDataList.get(i).time;

            long tmpDiff = Math.abs(tmpTime - gpsTime);

            if (tmpDiff < diff) {
                diff = tmpDiff;
                ret = i;
            }
        }
        
        Log.d(TAG, "getNearGpsTimePosition(): " + ret);

        return ret;
    }
    
    /**
     * Fits pressure against elapsedTime by least squares, then returns the RMS of the residuals,
     * so a smaller value means readings follow a straight line closely.
     */
    private double calclationRegressionTrend(PressureData[] sampleData) {
        Log.d(TAG, "start - calclationRegressionTrend(PressureData[])");
    
        int sampleCount = sampleData.length;
        Log.d(TAG, "sampleCount : " + sampleCount);

        // Two or fewer points fit a line exactly, so no residual is computed and 90 is returned.
        if (sampleCount <= 2) {
            Log.d(TAG, "end1 - calclationRegressionTrend(PressureData[])");

            return 90d;
        }
    
        double num = 0d;
        double sumTime = 0d;
        double sumP = 0d;
        double sumTtoT = 0d;
        double sumTtoP = 0d;
    
        for (int i = 0; i < sampleCount; i++) {
            num += 1;
            sumTime += sampleData[i].elapsedTime;
            sumP += sampleData[i].pressure;
            
            // 2乗
            sumTtoT += calcMUL(sampleData[i].elapsedTime, sampleData[i].elapsedTime);
            sumTtoP += calcMUL(sampleData[i].elapsedTime, sampleData[i].pressure);
        }
    
        // Slope a = (Σtp − ΣtΣp/n) / (Σt² − (Σt)²/n); intercept b = (Σp − aΣt)/n. A zero
        // denominator makes calcDIV return 0, giving a flat line.
        double a = calcDIV((sumTtoP - calcDIV(sumTime * sumP, num)), (sumTtoT - calcDIV(sumTime * sumTime, num)));
        double b = calcDIV((sumP - sumTime * a), num);
    
        Log.d(TAG, "a : " + a + " b : " + b);
    
        double[] dis = new double[sampleCount];
    
        for (int i = 0; i < sampleCount; i++) {
            // 推定回帰線上での値 から センサー値を引いて、差分を算出
            double tmpD = a * sampleData[i].elapsedTime + b - sampleData[i].pressure;
    
            dis[i] = tmpD;
        }
    
        double ret = pressureDispersion(sampleCount, dis);
        Log.d(TAG, "ret before : " + ret);

        // サンプル数が mSampleMin 未満のときは 90 を加算し、100 以上なら -1 とする
        if (sampleCount < mSampleMin) {
            // Example with mSampleMin 5: four samples with RMS 3.5 give 93.5, while RMS 12 gives
            // 102 and becomes -1.
            ret = ret + 90;
            
            if(ret >= 100) {
                ret = -1;
            }
        }

        Log.d(TAG, "ret after : " + ret);

        Log.d(TAG, "end - calclationRegressionTrend(PressureData[])");

        return ret;
    }

    /**
     * Root mean square of the residuals; the num guard matches the caller's and returns 0 for two
     * or fewer values.
     */
    private double pressureDispersion(int num, double[] dis) {
        Log.d(TAG, "start - pressureDispersion(int, double[])");
    
        Log.d(TAG, "num : " + num);

        double disAve = 0d;
    
        if (num <= 2) {
            Log.d(TAG, "end1 - pressureDispersion(int, double[])");

            return 0d;
        }
    
        for (int i = 0; i < num; i++) {
            disAve += Math.pow(dis[i], 2d);
        }
    
        disAve /= num;
    
        Log.d(TAG, "end - pressureDispersion(int, double[])");

        return Math.sqrt(disAve);
    }

    /**
     * 掛け算
     */
    private double calcMUL(double value1, double value2) {
        // Going through Double.toString builds the BigDecimal from the decimal form shown for the
        // double rather than its exact binary value.
        BigDecimal big1 = new BigDecimal( Double.toString( value1 ) );
        BigDecimal big2 = new BigDecimal( Double.toString( value2 ) );
        BigDecimal big3 = big1.multiply( big2 );
        // Rounds away from zero to 12 decimal places before converting back.
        big3 = big3.setScale(12, BigDecimal.ROUND_UP);
         
        double ret = Double.parseDouble( big3.toString() );
        return ret;
    }
    
    /**
     * 割り算
     */
    private double calcDIV(double value1, double value2) {
        double ret = 0.0d;
        try{
            BigDecimal big1 = new BigDecimal( Double.toString( value1 ) );
            BigDecimal big2 = new BigDecimal( Double.toString( value2 ) );
            // A zero divisor throws ArithmeticException, caught below, so the method returns 0.
            BigDecimal big3 = big1.divide( big2, 12, BigDecimal.ROUND_UP );
             
            ret =  Double.parseDouble( big3.toString() );
        }catch(Exception e){
            Log.e(TAG, "end1 - calcDIV(double, double)");
        }
        return ret;
    }
}
