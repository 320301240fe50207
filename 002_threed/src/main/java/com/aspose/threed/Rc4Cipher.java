/*
 * RC4 stream cipher: setKey runs the key schedule over a 256-byte permutation, and every crypt
 * call continues the keystream from the shared i, j and permutation state. Calls must therefore
 * follow setKey, and their order decides which keystream bytes each buffer receives.
 */
package com.aspose.threed;

final class Rc4Cipher {

	private byte[] sbox;

	private int i;

	private int j;

	public Rc4Cipher()
	{
        try {
            this.sbox = new byte[256];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}

	public final void setKey(byte[] key, int offset, int length)
	{

		int x = 0;
		int y = 0;

		for (int i = 0; i < 256; i++)
		{
			sbox[i] = (byte) (i);
		}

		this.i = 0;
		this.j = 0;

		for (int i = 0; i < 256; i++)
		{
			// Key bytes are reused cyclically from offset; length must be positive, since x wraps
			// modulo length.
			y = (key[offset + x] + sbox[i] + y) & 0xFF;
			byte temp = sbox[i];
			sbox[i] = sbox[y];
			sbox[y] = temp;
			x = (x + 1) % length;
		}
	}

	private void crypt(byte[] buffer, int offset, int count, byte[] result, int destination)
	{
		int end = count + offset;
		for (int k = offset; k < end; k++)
		{
			this.i = (this.i + 1) & 0xFF;
			this.j = (this.sbox[this.i] + this.j) & 0xFF;

			byte temp = this.sbox[this.i];
			this.sbox[this.i] = this.sbox[this.j];
			this.sbox[this.j] = temp;

			result[(k - offset) + destination] = (byte)((buffer[k] & 0xFF) ^ this.sbox[(this.sbox[this.i] + this.sbox[this.j]) & 0xFF]);
		}
	}

	public final void processBlock(byte[] buffer, int offset, int length)
	{
		crypt(buffer, offset, length, buffer, offset);
	}

	public final void process(byte[] buffer, byte[] result)
	{
		crypt(buffer, 0, buffer.length, result, 0);
	}

	public final void processInPlace(byte[] buf)
	{
		// Only the first 32 bytes of buf are transformed, so buf must hold at least 32 bytes.
		crypt(buf, 0, 32, buf, 0);
	}
}
