package a.a.a.a.b.b;

import java.util.zip.GZIPInputStream;

public final class a_2 extends org.apache.commons.compress.compressors.CompressorInputStream{

	private final GZIPInputStream gzip;
	private final java.io.InputStream source;
	
	public a_2(java.io.InputStream stream) throws java.io.IOException{
		this.source = stream;
		this.gzip = new GZIPInputStream(stream);
	}
	
	public final void close() throws java.io.IOException{
		if(this.source != System.in)
			this.gzip.close();
	}
	
	public final int read() throws java.io.IOException{
		int result = this.gzip.read();
		this.count(result < 0 ? -1 : 1);
		return result;
	}
	
	public final int read(byte[] buf) throws java.io.IOException{
		int result = this.gzip.read(buf);
		this.count(result);
		return result;
	}
	
	public final int read(byte[] buf, int off, int len) throws java.io.IOException{
		int result = this.gzip.read(buf, off, len);
		this.count(result);
		return result;
	}
}
