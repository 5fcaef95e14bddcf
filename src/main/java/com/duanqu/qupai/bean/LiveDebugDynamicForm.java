/*
 * Holds the debug readings of a live room that change while streaming, such as load, delay, speed
 * and traffic figures. power and CPU use are floats, network delay and buffer size are ints, and
 * the rest are longs. Setters store values exactly as given, with no range check, unit conversion
 * or aggregation. A caller passing a long figure to setNetDelay or setBufferSize must therefore
 * narrow it to int itself.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * 直播间调试动态变化
 */
public class LiveDebugDynamicForm implements Serializable{

    /**
     * 功率
     */
    private float power;

    /**
     * cpu利用率
     */
    private float cpuUtilization;

    /**
     * 内存使用
     */
    private long memoryUsage;

    /**
     * 帧率
     */
    private long fps;

    /**
     * 推流速度
     */
    private long pushVelocity;

    /**
     * 拉流速度
     */
    private long pullVelocity;

    /**
     * 本地延迟
     */
    private long nativeDelay;

    /**
     * 网络延迟
     */
    private int netDelay;

    /**
     * 缓冲区大小
     */
    private int bufferSize;

    /**
     * 推流流量大小
     */
    private long pushTotal;

    /**
     * 拉流流量大小
     */
    private long pullTotal;

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getCpuUtilization() {
        return cpuUtilization;
    }

    public void setCpuUtilization(float cpuUtilization) {
        this.cpuUtilization = cpuUtilization;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(long memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    /**
     * fps is a long, so a fractional frame rate cannot be held.
     */
    public long getFps() {
        return fps;
    }

    public void setFps(long fps) {
        this.fps = fps;
    }

    public long getPushVelocity() {
        return pushVelocity;
    }

    public void setPushVelocity(long pushVelocity) {
        this.pushVelocity = pushVelocity;
    }

    public long getPullVelocity() {
        return pullVelocity;
    }

    public void setPullVelocity(long pullVelocity) {
        this.pullVelocity = pullVelocity;
    }

    public long getNativeDelay() {
        return nativeDelay;
    }

    public void setNativeDelay(long nativeDelay) {
        this.nativeDelay = nativeDelay;
    }

    /**
     * netDelay is an int, unlike nativeDelay, which is a long.
     */
    public int getNetDelay() {
        return netDelay;
    }

    public void setNetDelay(int netDelay) {
        this.netDelay = netDelay;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * pushTotal and pullTotal are longs, so totals above the int range still fit.
     */
    public long getPushTotal() {
        return pushTotal;
    }

    public void setPushTotal(long pushTotal) {
        this.pushTotal = pushTotal;
    }

    public long getPullTotal() {
        return pullTotal;
    }

    public void setPullTotal(long pullTotal) {
        this.pullTotal = pullTotal;
    }
}
