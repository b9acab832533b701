/*
 * Models one frame laid out as two head bytes, a length byte, a frame number, a command, optional
 * data bytes and a trailing check byte. The byte-array constructor splits a received frame and
 * keeps its raw bytes. The field constructor holds an outgoing frame, whose bytes getProtocolComm
 * assembles lazily and caches. The check is the XOR of length, frame number, command and every
 * data byte.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

/**
 * 蓝牙传输协议实体
 * 
 */
public class ProtocolComm implements Serializable {

	private static final long serialVersionUID = 1L;

	/* 头 长度2字节 */
	private byte[] head = null;

	/* 长度 长度1字节 */
	private byte lenght; // 数据域长度

	/* 数据多帧序号 长度1字节 */
	private byte frameNo; // 帧序号

	/* 命令 长度1字节 */
	private byte command; // 命令字

	/* 数据域（有效数据）:n长度字节 */
	private byte[] datas = null;

	/* 校验和 长度1字节 */
	private byte check; // 校验位

	/* 通信协议数据 */
	private byte[] protocolComm = null;

	/**
	 * 构造函数 通信 解析接收到的数据
	 * 
	 * @param data
	 */
	public ProtocolComm(byte data[]) {

		// A 6-byte frame has no data field, so datas stays null. A frame shorter than 6 bytes sets
		// no fields but still keeps its raw bytes.
		if (data.length == 6) {
			this.head = new byte[2];
			this.head[0] = data[0];
			this.head[1] = data[1];

			this.lenght = data[2]; // 数据域长度 = 校验位长度 + 命令位长度
			this.frameNo = data[3];
			this.command = data[4]; // 命令位
			this.check = data[5];
		} else if (data.length > 6) {
			this.head = new byte[2];
			this.head[0] = data[0];
			this.head[1] = data[1];

			this.lenght = data[2]; // 数据域长度 = 校验位长度 + 命令位长度
			this.frameNo = data[3];
			this.command = data[4]; // 命令位

			// The data length is the length byte minus 2, clamped to what the frame actually
			// holds. For example, 10 bytes with length 6 give min(4, 4) = 4 data bytes at offsets
			// 5 to 8, and a negative signed length gives 0.
			int dataLength = Math.max(0,
					Math.min(this.lenght - 2, data.length - 6));
			this.datas = new byte[dataLength];
			System.arraycopy(data, 5, this.datas, 0, this.datas.length);

			// The check byte is always taken from the last position, however many data bytes were
			// copied.
			this.check = data[data.length - 1];

		}
		// Keeping the raw frame makes getProtocolComm return it as it is, so setters called
		// afterwards do not change the bytes returned.
		this.protocolComm = data;
	}

	public ProtocolComm(byte[] head, byte l, byte frameNo, byte command,
			byte[] datas, byte check) {
		this.head = head;
		this.lenght = l;
		this.frameNo = frameNo;
		this.command = command;
		this.datas = datas;
		this.check = check;
	}

	public byte[] getHead() {
		return head;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}

	public byte getLenght() {
		return lenght;
	}

	public void setLenght(byte lenght) {
		this.lenght = lenght;
	}

	public byte getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(byte frameNo) {
		this.frameNo = frameNo;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public byte[] getDatas() {
		return datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
	}

	public byte getCheck() {
		return check;
	}

	public void setCheck(byte check) {
		this.check = check;
	}

	/**
	 * 根据协议格式 计算出通信协议数据
	 * 
	 * @return
	 */
	public byte[] getProtocolComm() {
		// Nothing clears this cache, so each object assembles its frame at most once.
		if (this.protocolComm != null) {
			return this.protocolComm;
		}
		if (this.datas == null) {
			this.protocolComm = new byte[5 + 1];

			// The head array is copied whole, so it must be exactly 2 bytes long for the length
			// byte to land at index 2.
			System.arraycopy(head, 0, this.protocolComm, 0, head.length);
			this.protocolComm[2] = lenght;
			this.protocolComm[3] = frameNo;
			this.protocolComm[4] = command;
			// The check starts from the three bytes after the head. For example, length 2, frame 0
			// and command 0x10 give 2 ^ 0 ^ 0x10 = 0x12.
			this.check = (byte) (this.protocolComm[2]
					^ this.protocolComm[3] ^ this.protocolComm[4]);

			this.protocolComm[5] = check; // tail(校验和)

		} else {
			this.protocolComm = new byte[this.datas.length + 5 + 1];

			System.arraycopy(head, 0, this.protocolComm, 0, head.length);
			this.protocolComm[2] = lenght;
			this.protocolComm[3] = frameNo;
			this.protocolComm[4] = command;
			System.arraycopy(datas, 0, this.protocolComm, 5, datas.length);
			this.check = (byte) (this.protocolComm[2]
					^ this.protocolComm[3] ^ this.protocolComm[4]);

			// Each data byte is folded into the same XOR, so data {0x01} turns the check 0x12 into
			// 0x13.
			for (int i = 0; i < datas.length; i++) {
				this.check ^= datas[i];
			}

			// The check passed to the constructor is replaced here by the computed value.
			this.protocolComm[datas.length + 5] = check; // tail

		}

		return this.protocolComm;
	}

}
