package a.a.a.a.b;

public abstract class a_2 extends org.apache.commons.compress.compressors.CompressorInputStream {

	protected final void a(int read) {
		count(read);
	}
}
