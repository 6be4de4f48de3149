/*
 * Holds the protocol constants for the speaker's SPP link. These are the command codes each
 * request carries, the packet marker values, the light-mode payloads and the box-color bytes.
 * Nothing here sends or parses data; other code reads the values through value(), getCmd_data()
 * and getByte().
 */
package com.renrelio.aurazero.bluetooth;

public class SppProc {

	/**
	 * Maps each command name to its integer code, and every code listed is distinct. Declaration
	 * order does not follow code order in the light and box group (0x30 comes after 0x50), so
	 * ordinal() cannot stand in for value().
	 */
	public enum CMD_TYPE {

		SPP_COMMAND_CHECK(0x04),
		SPP_CHANGE_MODE(0x05),
		SPP_GET_PLAY_NAME(0x06),
		SPP_GET_MUSIC_LIST(0x07),
		SPP_SET_VOL(0x08),
		SPP_GET_VOL(0x09),
		SPP_SET_PLAY_STATUS(0x0A),
		SPP_GET_PLAY_STATUS(0x0B),
		SPP_SET_EQ_MODE(0x0C),
		SPP_GET_EQ_MODE(0x0D),
		SPP_SET_PLAY_MODE(0x0E),
		SPP_GET_PLAY_MODE(0x0F),
		SPP_GET_VOLTAGE(0x10),
        SPP_SET_PLAY_MUSICID(0x11),
        SPP_SET_LAST_NEXT(0x12),
        SPP_GET_STDB_MODE(0x13),
        SPP_SEND_LIST_OVER(0x14),
        SPP_SEND_TF_STATUS(0x15),
        SPP_GET_FM_LIST(0x16),
        SPP_SET_FM_PLAY_ID(0x17),
        SPP_SET_SYSTEM_TIME(0x18),
        SPP_GET_ALARM_TIME(0x19),
        SPP_SET_ALARM_TIME(0x1A),
        SPP_SET_PLAY_BACK_FORWARD_START(0x1B),
        SPP_SET_PLAY_BACK_FORWARD_STOP(0x1C),
        
        SPP_GET_PRODUCE_NAME(0x1D),
        SPP_GET_SOFTWARE_VERSION(0x1E),
        SPP_GET_PRODUCER_SERIAL_ID(0x1F),
        SPP_GET_RECORD_COUNT(0x20),
        SPP_GET_REC_CONTENT_BY_ID(0x21),
                
        SPP_SYNCH_SYSTEM_TIME(0x22),
        SPP_SET_USERINFO(0x23),
        SPP_SYNCH_USERINFO(0x24),
        SPP_SHOW_BT_MUSICINFO(0x25),
        SPP_SHOW_BT_MUSICNAME(0x26),
        
        SPP_GET_FM_CURRENT_FREQ(0x27),
        SPP_SET_FM_CURRENT_FREQ(0x28),
        SPP_GET_FM_MAX_MIN_FREQ(0x29),
        SPP_SET_FM_AUTOMATIC_SEARCH(0x2A),
        SPP_GET_FM_COUNT_OR_FREQ(0x2B),
        
        /////////light and box begin////////////////////////////////
        SPP_LIGHT_ADJUST_LEVEL(0x32),
        SPP_SET_SLEEP_TIME(0x40),
        SPP_SET_SLEEP_SCENE(0x41),
        SPP_SET_ALARM_TIME_SCENE(0x43),
        SPP_SET_BOX_MODE(0x45),
        SPP_SET_BOX_RGB(0x47),
        SPP_SET_BOX_COLOR(0x44),
        SPP_SET_MUL_BOX_COLOR(0x49),
        SPP_SET_TEM(0x4C),
        SPP_SET_ANDROID_ANCS(0x50),

        
        
        SPP_LIGHT_TURN_ON_OFF(0x30),
        SPP_COLOR_ADJUST(0x35),
        SPP_GET_COLOR_ADJUST(0x51),
        SPP_LIGHT_SET_MODE(0x38),
        SPP_GET_LIGHT_SET_MODE(0x52),
        SPP_SET_LIGHT_YELLOW(0x53),
        SPP_GET_LIGHT_YELLOW(0x54),
        SPP_GET_ALARM_TIME_EXT(0x33),
        SPP_SET_ALARM_TIME_EXT(0x34),
        SPP_LIGHT_CURRENT_LEVEL(0x31),
        SPP_COLOR_CURRENT_LEVEL(0x36),
        
        SPP_LIGHT_REST_DEFAULT(0x37),
        /////////light and box end////////////////////////////////////
        
        
        /////////tem of measument/////////////////////////////////////        
        SPP_GET_MEASURE_VALUE(0x70),
        SPP_GET_MEASURE_I_VALUE(0x71),
        
        /////////tem of measument/////////////////////////////////////        

        
        SPP_TURN_ON_OFF(0x60);
        
        private int _value;

		private CMD_TYPE(int value) {
			_value = value;
		}

		/**
		 * Returns the raw code as an int, e.g. SPP_SET_VOL.value() is 0x08; all codes here are at
		 * most 0x71, so they fit a signed byte unchanged.
		 */
		public int value() {
			return _value;
		}
	}
	
	/**
	 * Packet marker values kept as ints, not bytes, so a byte read from the link must be widened
	 * before comparing.
	 */
	public static final int PACK_PREFIX = 0x01;
	public static final int PACK_SUFFIX = 0x02;
	public static final int PACK_REPLACE_PREFIX = 0x03;
	public static final int PACK_REPLACE_A = 0x04;
	public static final int PACK_REPLACE_B = 0x05;
	public static final int PACK_REPLACE_C = 0x06;
	
	public static final int PACK_ACCEPT = 0x55;
	/**
	 * As an int this is 170, but a Java byte holding 0xAA is -86, so a received byte needs & 0xFF
	 * before it can equal PACK_ERROR; PACK_ACCEPT at 0x55 matches either way.
	 */
	public static final int PACK_ERROR = 0xAA;


	public enum LIGHT_MODE {
		CLOCK(new byte[] {0x00}),
		TEMPRETURE(new byte[]{0x01}),
		COLOR_LIGHT(new byte[]{0x02}),
		SOUND_LIGHT(new byte[]{0x03}),
		FOREST(new byte[]{0x04}),
		MARQUEEN(new byte[]{0x05}),
		COLOR_PIECE(new byte[]{0x06}),
		COUNT_DOWN(new byte[]{0x07});
		
		private byte[] cmd_data;
		

		private LIGHT_MODE(byte[] data) {
			cmd_data = data;
		}

		/**
		 * Returns the enum's own one-byte array, not a copy, so writing into it changes the
		 * payload for every later use of that mode.
		 */
		public byte[] getCmd_data() {
			return cmd_data;
		}
	}

	/**
	 * The bytes do not follow the constant numbering: COLOR3 sends 0x04 while COLOR4 sends 0x03,
	 * COLOR5 and COLOR6 are likewise swapped, and COLOR8 sends 0x00, so send getByte() and not
	 * ordinal().
	 */
	public enum BOX_COLOR {

		COLOR1((byte) 0x01),
		COLOR2((byte) 0x02),
		COLOR3((byte) 0x04),
		COLOR4((byte) 0x03),
		COLOR5((byte) 0x06),
		COLOR6((byte) 0x05),
		COLOR7((byte) 0x07),
		COLOR8((byte) 0x00);
		
		private byte color_byte;

		private BOX_COLOR(byte b) {
			color_byte = b;
		}

		public byte getByte() {
			return color_byte;
		}
	}
}
