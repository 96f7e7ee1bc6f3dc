/**
 * Decrypts hex-encoded text with a 16-byte key, so setKey must run before decrypt. decrypt turns
 * the hex into bytes and passes them to cipherBlocks. cipherBlocks runs each 8-byte block through
 * eight rounds of 16-bit multiplication modulo 65537, addition modulo 65536 and XOR, using the 52
 * subkeys that expandKey derives and that are then inverted and reversed.
 */
public final class IdeaCipher{

	/**
	 * Stays null until setKey runs; padBlock then throws on it inside decrypt's try, and decrypt
	 * returns an empty string.
	 */
	private byte[] key;//Character Key
	
private static void putShort(int value,byte bytes[],int position)
{
	// Only the low 16 bits are written, so a sum above 65535 is stored modulo 65536.
	bytes[position]=(byte)(value>>>8);
	bytes[position+1]=(byte)value;
}

//Block Decryption Core: the subkeys are always inverted, isEncrypt is not consulted
private byte[] cipherBlocks(byte[] key,byte[] input,boolean isEncrypt){
	// padBlock always adds at least one byte, so a 16-byte key becomes 32. Only the first 16 are
	// copied into keyBytes.
	byte[] paddedKey=padBlock(key,128/8);
	int blockCount, i, round;
	// The data is padded too, so a 16-byte ciphertext becomes 24 bytes and three blocks are
	// processed, the last being eight bytes of value 8.
	byte[] data = padBlock(input,64/8);
	byte[] result=new byte[data.length];
	blockCount=data.length/8;//Number of data packets
	for(i=0;i<blockCount;i++){
		byte[] keyBytes=new byte[128/8];
		byte[] inputBlock=new byte[64/8];
		System.arraycopy(paddedKey, 0, keyBytes, 0, 128/8);
		System.arraycopy(data, i<<3, inputBlock, 0, 64/8);
		byte[] outputBlock=new byte[8];
		// Six subkeys per round for eight rounds, plus four for the output step, give 52.
		int[] subkeys=expandKey(keyBytes);
		int[] workingKey=new int[52];
		//Reverse SubKey, filled from the end
		int p = 0;
		int q = 52;
		int j1, j2, j3, j4;
		j1 = mulInverse(subkeys[p++]);
		// Additive inverses are 16-bit negations: subkey 1 becomes 65535.
		j2 = 0xffff & (0 - subkeys[p++]);
		j3 = 0xffff & (0 - subkeys[p++]);
		j4 = mulInverse(subkeys[p++]);
		workingKey[--q] = j4;
		workingKey[--q] = j3;
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		for (round = 1; round < 8; round++) {
			j1 = subkeys[p++];
			j2 = subkeys[p++];
			workingKey[--q] = j2;
			workingKey[--q] = j1;
			j1 = mulInverse(subkeys[p++]);
			j2 = 0xffff & (0 - subkeys[p++]);
			j3 = 0xffff & (0 - subkeys[p++]);
			j4 = mulInverse(subkeys[p++]);
			// In the middle rounds the two additive keys are stored swapped, matching the x2/x3
			// swap each round makes; the first and last groups keep their order.
			workingKey[--q] = j4;
			workingKey[--q] = j2;
			workingKey[--q] = j3;
			workingKey[--q] = j1;
		}
		j1 = subkeys[p++];
		j2 = subkeys[p++];
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		j1 = mulInverse(subkeys[p++]);
		j2 = 0xffff & (0 - subkeys[p++]);
		j3 = 0xffff & (0 - subkeys[p++]);
		j4 = mulInverse(subkeys[p++]);
		workingKey[--q] = j4;
		workingKey[--q] = j3;
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		int x1=readShort(inputBlock,0);
		int x2=readShort(inputBlock,2);
		int x3=readShort(inputBlock,4);
		int x4=readShort(inputBlock,6);
		int t1,t2,t3,t4,keyIndex;
		for(round=0,keyIndex=0;round<8;round++){
			x1=mulMod(x1,workingKey[keyIndex++]);
			x2=0xffff&(x2+workingKey[keyIndex++]);
			x3=0xffff&(x3+workingKey[keyIndex++]);
			x4=mulMod(x4,workingKey[keyIndex++]);
			t1=mulMod(x3^x1,workingKey[keyIndex++]);
			t2=mulMod(0xffff&((x2^x4)+t1),workingKey[keyIndex++]);
			t3=0xffff&(t1+t2);
			x1=x1^t2;
			x4=x4^t3;
			t4=t2^x3;
			x3=t3^x2;
			x2=t4;
		}
		// x3 and x2 are read in swapped order to undo the swap of the final round.
		putShort(mulMod(x1,workingKey[keyIndex++]),outputBlock,0);
		putShort(workingKey[keyIndex++]+x3,outputBlock,2);
		putShort(workingKey[keyIndex++]+x2,outputBlock,4);
		putShort(mulMod(x4,workingKey[keyIndex++]),outputBlock,6);
		System.arraycopy(outputBlock, 0, result, i<<3, 8);
	}
	
	return result;
}
/**
 * Each character pair is parsed in base 16, so a non-hex pair throws NumberFormatException.
 */
private static byte[] hexToBytes(byte[] hex){if(hex.length%2!=0)throw new IllegalArgumentException("Length Not Double Num");byte[] bytes=new byte[hex.length/2];for(int t=0;t<hex.length;){bytes[t/2]=(byte)(Integer.parseInt(new String(hex,t,2),16));t+=2;}return bytes;}
private static int readShort(byte bytes[],int offset){return ((bytes[(offset)]<<8)&0xff00)+(bytes[(offset)+1]&0xff);}
//Packet Filling
private static byte[] padBlock(byte[] data,int blockSize){byte[] padded = null;int total, pos, padLength;pos = data.length;padLength = blockSize - (pos % blockSize);total = pos + padLength;padded = new byte[total];System.arraycopy(data, 0, padded, 0, pos);while (pos < total)padded[pos++] = (byte)padLength ;return padded;}
//Multiplication Module
private static int mulMod(int x, int k){int r;if(x==0){r=65537-k;}else if(k==0){r=65537-x;}else{int p=x*k;int lo=p&0xffff;int hi=p>>>16;r=(lo<hi?1:0)+(lo-hi);}return r&0xffff;}
//Inverse Operation
private static int mulInverse(int n){if(n<2)return n;int t1=65537/n;int y=65537%n;int x=n;int t0=1;while(y!=1){int m=x/y;x%=y;t0=(m*t1+t0)&0xffff;if(x==1)return t0;m=y/x;y%=x;t1=(t1+m*t0)&0xffff;}return (1-t1)&0xffff;}
/**
 * The first eight subkeys are the key bytes as big-endian words; each later word joins the low 7
 * bits of one earlier word with the high 9 bits of the next, rotating the 128-bit key by 25 bits
 * every eight words.
 */
private int[] expandKey(byte[] keyBytes){int[] subkeys=new int[52];if(keyBytes.length<16){byte[] padded=new byte[16];System.arraycopy(keyBytes, 0, padded, padded.length-keyBytes.length, keyBytes.length);keyBytes=padded;}int i;for(i=0;i<8;i++){subkeys[i]=readShort(keyBytes,i<<1);}for (i=8;i<52;i++){if((i&0x7)<6){subkeys[i]=((subkeys[i-7]&127)<<9|(subkeys[i-6]>>7))&65535;}else if((i&0x7)==6){subkeys[i]=((subkeys[i-7]&127)<<9|(subkeys[i-14]>>7))&65535;}else{subkeys[i]=((subkeys[i-15]&127)<<9|(subkeys[i-14]>>7))&65535;}}return subkeys;}

public final String decrypt(String hex){
	String result="";
	try{
		// The last six characters are cut; any exception, including text shorter than six, leaves
		// result empty.
		String text=(new String(cipherBlocks(key,hexToBytes((hex).getBytes()),false)));result=text.substring(0,text.length()-6);}
		catch(Exception e){e.printStackTrace();}
	return result;
}
public final byte[] setKey(String key){
	// "abc" becomes "abc0000000000000"; for keys over 16 characters 16-keyLength is negative and
	// the loop does not run.
	String keyText=(key.length()>=16)?key.substring(0, 16):key;
	int keyLength=key.length();
	for(int i=0;i<16-keyLength;i++){
		keyText+="0";
	}
	this.key=keyText.getBytes();
	return this.key;
}
}
