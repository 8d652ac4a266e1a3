package a.a.a.a.b.b;

import java.util.zip.GZIPInputStream;

public final class a_2 extends a.a.a.a.b.a_2{

	private final GZIPInputStream a;
	private final java.io.InputStream b;
	
	public a_2(java.io.InputStream stream) throws java.io.IOException{
		this.b = stream;
		this.a = new GZIPInputStream(stream);
	}
	
	public final void close() throws java.io.IOException{
		if(this.b != System.in)
			this.a.close();
	}
	
	public final int read() throws java.io.IOException{
		int result = this.a.read();
		this.a(result < 0 ? -1 : 1);
		return result;
	}
	
	public final int read(byte[] buf) throws java.io.IOException{
		int result = this.a.read(buf);
		this.a(result);
		return result;
	}
	
	public final int read(byte[] buf, int off, int len) throws java.io.IOException{
		int result = this.a.read(buf, off, len);
		this.a(result);
		return result;
	}
}
