public final class IdeaCipher{

	private byte[] key;//Character Key
	
private static void putShort(int s,byte b[],int position)
{
	b[position]=(byte)(s>>>8);
	b[position+1]=(byte)s;
}

//Block Decryption Core: the subkeys are always inverted, isEncrypt is not consulted
private byte[] cipherBlocks(byte[] key,byte[] input,boolean isEncrypt){
	// padBlock always adds at least one byte, so a 16-byte key becomes 32. Only the first 16 are
	// copied into subKey.
	byte[] rpwd=padBlock(key,128/8);
	int j, i, e;
	byte[] data = padBlock(input,64/8);
	byte[] result=new byte[data.length];
	j=data.length/8;//Number of data packets
	for(i=0;i<j;i++){
		byte[] subKey=new byte[128/8];
		byte[] sourcebuf=new byte[64/8];
		System.arraycopy(rpwd, 0, subKey, 0, 128/8);
		System.arraycopy(data, i<<3, sourcebuf, 0, 64/8);
		byte[] encry=new byte[8];
		int[] userkey=expandKey(subKey);
		int[] workingKey=new int[52];
		//Reverse SubKey, filled from the end
		int p = 0;
		int q = 52;
		int j1, j2, j3, j4;
		j1 = mulInverse(userkey[p++]);
		j2 = 0xffff & (0 - userkey[p++]);
		j3 = 0xffff & (0 - userkey[p++]);
		j4 = mulInverse(userkey[p++]);
		workingKey[--q] = j4;
		workingKey[--q] = j3;
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		// The first and last rounds keep the additive inverses in order. The inner seven swap them
		// to undo the round's half swap.
		for (e = 1; e < 8; e++) {
			j1 = userkey[p++];
			j2 = userkey[p++];
			workingKey[--q] = j2;
			workingKey[--q] = j1;
			j1 = mulInverse(userkey[p++]);
			j2 = 0xffff & (0 - userkey[p++]);
			j3 = 0xffff & (0 - userkey[p++]);
			j4 = mulInverse(userkey[p++]);
			workingKey[--q] = j4;
			workingKey[--q] = j2;
			workingKey[--q] = j3;
			workingKey[--q] = j1;
		}
		j1 = userkey[p++];
		j2 = userkey[p++];
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		j1 = mulInverse(userkey[p++]);
		j2 = 0xffff & (0 - userkey[p++]);
		j3 = 0xffff & (0 - userkey[p++]);
		j4 = mulInverse(userkey[p++]);
		workingKey[--q] = j4;
		workingKey[--q] = j3;
		workingKey[--q] = j2;
		workingKey[--q] = j1;
		int x1=readShort(sourcebuf,0);
		int x2=readShort(sourcebuf,2);
		int x3=readShort(sourcebuf,4);
		int x4=readShort(sourcebuf,6);
		int t1,t2,t3,t4,t6;
		for(e=0,t6=0;e<8;e++){
			x1=mulMod(x1,workingKey[t6++]);
			x2=0xffff&(x2+workingKey[t6++]);
			x3=0xffff&(x3+workingKey[t6++]);
			x4=mulMod(x4,workingKey[t6++]);
			t1=mulMod(x3^x1,workingKey[t6++]);
			t2=mulMod(0xffff&((x2^x4)+t1),workingKey[t6++]);
			t3=0xffff&(t1+t2);
			x1=x1^t2;
			x4=x4^t3;
			t4=t2^x3;
			x3=t3^x2;
			x2=t4;
		}
		putShort(mulMod(x1,workingKey[t6++]),encry,0);
		// x3 and x2 trade places to undo the last round's swap. putShort keeps the low 16 bits, so
		// the sums need no mask.
		putShort(workingKey[t6++]+x3,encry,2);
		putShort(workingKey[t6++]+x2,encry,4);
		putShort(mulMod(x4,workingKey[t6++]),encry,6);
		System.arraycopy(encry, 0, result, i<<3, 8);
	}
	
	return result;
}
/**
 * Odd length throws here, and non-hex pairs throw from parseInt. decrypt catches both.
 */
private static byte[] hexToBytes(byte[] a){if(a.length%2!=0)throw new IllegalArgumentException("Length Not Double Num");byte[] b=new byte[a.length/2];for(int t=0;t<a.length;){b[t/2]=(byte)(Integer.parseInt(new String(a,t,2),16));t+=2;}return b;}
private static int readShort(byte d[],int offset){return ((d[(offset)]<<8)&0xff00)+(d[(offset)+1]&0xff);}
//Packet Filling
private static byte[] padBlock(byte[] pdata,int i){byte[] n = null;int t, l, p;l = pdata.length;p = i - (l % i);t = l + p;n = new byte[t];System.arraycopy(pdata, 0, n, 0, l);while (l < t)n[l++] = (byte)p ;return n;}
//Multiplication Module
private static int mulMod(int x, int k){int r;if(x==0){r=65537-k;}else if(k==0){r=65537-x;}else{int p=x*k;int lo=p&0xffff;int hi=p>>>16;r=(lo<hi?1:0)+(lo-hi);}return r&0xffff;}
//Inverse Operation
private static int mulInverse(int n){if(n<2)return n;int t1=65537/n;int y=65537%n;int x=n;int t0=1;while(y!=1){int m=x/y;x%=y;t0=(m*t1+t0)&0xffff;if(x==1)return t0;m=y/x;y%=x;t1=(t1+m*t0)&0xffff;}return (1-t1)&0xffff;}
/**
 * Each subkey takes 7 low bits of one earlier word and 9 high bits of another. Words 6 and 7 of
 * each group of 8 wrap back within the group.
 */
private int[] expandKey(byte[] k){int[] key=new int[52];if(k.length<16){byte[] mk=new byte[16];System.arraycopy(k, 0, mk, mk.length-k.length, k.length);k=mk;}int i;for(i=0;i<8;i++){key[i]=readShort(k,i<<1);}for (i=8;i<52;i++){if((i&0x7)<6){key[i]=((key[i-7]&127)<<9|(key[i-6]>>7))&65535;}else if((i&0x7)==6){key[i]=((key[i-7]&127)<<9|(key[i-14]>>7))&65535;}else{key[i]=((key[i-15]&127)<<9|(key[i-14]>>7))&65535;}}return key;}

public final String decrypt(String d){
	String r="";
	try{
		// Uses the default charset and drops the last 6 characters. Any failure, including shorter
		// results, returns "".
		String s=(new String(cipherBlocks(key,hexToBytes((d).getBytes()),false)));r=s.substring(0,s.length()-6);}
		catch(Exception e){e.printStackTrace();}
	return r;
}
public final byte[] setKey(String key){
	// Cut to 16 characters or padded with '0'. Example: "abc" becomes "abc0000000000000".
	String k=(key.length()>=16)?key.substring(0, 16):key;
	int l=key.length();
	for(int i=0;i<16-l;i++){
		k+="0";
	}
	this.key=k.getBytes();
	return this.key;
}
}
