package nz.org.telbero.engine.resource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Data;
import nz.org.telbero.engine.TelberoIOException;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * Used by the resource factory to represent the location of a file
 */
@Data // including @EqualsAndHashCode!
public class FileResource implements Resource {

	private final Path filePath;
	
	
	/**
	 * Load the URI into a file resource. The URI MUST be a "file://" style
	 * URI.
	 * @param target
	 * @return
	 */
	public static FileResource load(URI target) throws ResourceLoadingException {
		// Only "file" URIs are accepted. The existence check runs before the read check, so a
		// missing file is reported as not found rather than as access denied.
		if (!target.getScheme().equals(UriHelper.FILE_SCHEME)) {
			throw new ResourceLoadingException(target, 
					String.format("%s is not a file resource", target));
		}
		Path targetPath = Paths.get(target);
		if (!targetPath.toFile().exists()) {
			throw new ResourceLoadingException(target, ResourceProblems.get().notFound(target));
						
		}
		if (!targetPath.toFile().canRead()) {
			throw new ResourceLoadingException(target, ResourceProblems.get().readAccessDenied(target));
		}
		return new FileResource(targetPath);
	}

	@Override
	public URI getLocation() {
		return this.filePath.toUri();
	}
	
	@Override
	public InputStream getContentStream() throws TelberoIOException {
		try {
			// Each call opens a new stream over the file, which the caller must close.
			return new FileInputStream(this.filePath.toFile());
		} catch (IOException e) {
			throw new TelberoIOException("Could get input stream from resource " + 
					this.getLocation().toString(), e);
		}
	}
	
	@Override
	public String toString() {
		return String.format("FileResource(%s)", this.filePath.toString());
	}

	/**
	 * The file is already local, so its own path is returned and the options and extension are
	 * ignored.
	 */
	@Override
	public ResultOrProblems<Path> ensureLocal(Resource.Options options, String extension) {
		// nothing to do
		return ResultOrProblems.<Path>of(this.filePath);
	}

}
