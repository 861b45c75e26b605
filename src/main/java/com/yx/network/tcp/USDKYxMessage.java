/*
 * Parcelable carrier for one TCP packet, passed through Binder between the service queue and the
 * client. It holds the raw head and body bytes with their lengths, a packet type and a receive
 * counter.
 */
package com.yx.network.tcp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * tcp请求实体
 */
public class USDKYxMessage  implements Parcelable{
  
  public int packType;
  private byte[] headbyte = null;
  
  private byte[] bodybyte = null;

  private int headLength;
  
  private int bodyLength;
  
  private int packetType;
  
  /**
   * Incremented by getReceive and written to the parcel, so the count travels with the message
   * across processes.
   */
  private int receive = 0;


  public USDKYxMessage() {
  }

  /**
   * Reads the four ints in writeToParcel's order, then allocates each array from its length and
   * fills it with readByteArray. That call needs the written array's length to equal the field,
   * and a length of 0 or less leaves the array null.
   */
  public USDKYxMessage(Parcel mParcel) {
    headLength = mParcel.readInt();
    bodyLength = mParcel.readInt();
    packetType = mParcel.readInt();
    receive = mParcel.readInt();
    if(headLength > 0){
      if(headbyte == null){
        headbyte = new byte[headLength];
      }
      mParcel.readByteArray(headbyte);
    }
    if(bodyLength > 0){
      if(bodybyte == null){
        bodybyte = new byte[bodyLength];
      }
      mParcel.readByteArray(bodybyte);
    }
  }

  public USDKYxMessage(byte[] headByte, byte[] bodyByte,int headLength,int bodyLength) {
      this.headbyte = headByte;
      this.bodybyte = bodyByte;
      this.headLength = headLength;
      this.bodyLength = bodyLength;
  }


  public USDKYxMessage(byte[] head, byte[] body, byte[] mPublicString, int headlength,
                       int bodylength, int packetType) {
    super();
    this.headbyte = head;
    this.bodybyte = body;
    this.headLength = headlength;
    this.bodyLength = bodylength;
    this.packetType = packetType;
  }

  public byte[] getPacketByte() {
    return null;
  }

  public byte[] getHeadbyte() {
    return this.headbyte;
  }
  
  public void setHeadbyte(byte[] headbyte) {
    this.headbyte = headbyte;
  }
  
  public byte[] getBodybyte() {
    return this.bodybyte;
  }

  public void setBodybyte(byte[] bodybyte) {
    this.bodybyte = bodybyte;
  }

  public int getHeadLength() {
    return headLength;
  }

  public void setHeadLength(int headLength) {
    this.headLength = headLength;
  }

  public int getBodyLength() {
    return bodyLength;
  }

  public void setBodyLength(int bodyLength) {
    this.bodyLength = bodyLength;
  }

  public int getPacketType() {
    return packetType;
  }

  public void setPacketType(int packetType) {
    this.packetType = packetType;
  }

  /**
   * Pre-increments, so each read counts as one more receipt: a counter of 0 returns 1 and stays at
   * 1.
   */
  public int getReceive() {
    return ++receive;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(headLength);
    dest.writeInt(bodyLength);
    dest.writeInt(packetType);
    dest.writeInt(receive);
    // A null array writes nothing; the reader decides whether to read an array from the length
    // fields alone.
    if(headbyte != null){
      dest.writeByteArray(headbyte);
    }
    if(bodybyte != null){
      dest.writeByteArray(bodybyte);
    }
  }

  public static final Creator<USDKYxMessage> CREATOR = new Creator<USDKYxMessage>() {
  	
  	@Override
  	public USDKYxMessage[] newArray(int size) {
  		return new USDKYxMessage[size];
  	}
  	
  	@Override
  	public USDKYxMessage createFromParcel(Parcel source) {
  		return new USDKYxMessage(source);
  	}
  };

}
