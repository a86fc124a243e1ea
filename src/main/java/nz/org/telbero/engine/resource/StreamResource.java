/*
 * Pairs an already open stream with a location URI; every getContentStream call returns that same
 * stream object, never a new one.
 */
package nz.org.telbero.engine.resource;

import java.io.InputStream;
import java.net.URI;

public class StreamResource extends BaseResource {

	private final InputStream contentStream;
	
	public StreamResource(URI location, InputStream contentStream) {
		super(location);
		this.contentStream = contentStream;
	}

	@Override
	public InputStream getContentStream() {
		return this.contentStream;
	}

}
