package nz.org.telbero.engine.resource;

import com.google.common.base.Strings;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.org.telbero.engine.problem.ProblemPlaceholder;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.problem.StandardCodes;
import nz.org.telbero.rl.TokenTypes;

/**
 * Helper for making a URI from a ("file-or-directory")
 * location string, in a TelbeRo pipeline definition or project file.
 *
 */
public class UriHelper {
	
	// protocol ("file:" or whatever)
	public static final Pattern PROTO_ISH = Pattern.compile("^[a-z]{2,}:");
	public static final String FILE_SCHEME = "file";
	private static final Escaper URI_ESCAPER = UrlEscapers.urlFragmentEscaper();
	
	
	/**
	 * Make a URI for the specified location string
	 * @param location as entered in the pipeline, e.g. "/tmp/myfile.shp"
	 * @param relativeTo The file (or directory) URI to resolve a relative location with
	 * @return the absolute URI (file://...) or an "invalid because" problem
	 */
	public static ResultOrProblems<URI> uriFromLocation(String location, URI relativeTo) {
		// The fragment is removed first so that a '#...' on the base cannot carry into the
		// resolved URI.
		relativeTo = removeFragment(relativeTo);
		URI locationURI;
		// The location needs two or more lowercase letters and a colon to count as absolute. A
		// drive letter such as "C:" has only one letter, so it falls through to the path handling
		// below.
		if (hasUriScheme(location)) {
			try {
				// convert the user's string into a URI
				locationURI = new URI(location.replace(" ", "%20"));
			} catch (URISyntaxException e) {
				return uriProblem(location, e);
			}		
		}
		else if (!isFile(relativeTo)) {

			try {
				// For a non-file base, the location is escaped before resolving, e.g. "my
				// data.csv" becomes "my%20data.csv". It then replaces the last segment of the
				// base.
				locationURI = relativeTo.resolve(URI_ESCAPER.escape(location));
			} catch (IllegalArgumentException ex) {
				// the escaped location string is not a valid URI reference
				return uriProblem(location, ex.getCause());
			}

		} 
		else {
			Path relative = Paths.get(relativeTo);
			// isDirectory is false for a file and for a path that doesn't exist, so in both cases
			// the parent is used as the base directory.
			if (!relative.toFile().isDirectory()) {
				relative = relative.getParent();
			}
			// replace forward-slashes with system-specific slash
			location = location.replaceAll("/", Matcher.quoteReplacement(File.separator));

			// resolve relative path against directory part of relativeTo, normalizing
			// away any subdir/../ segments
			locationURI = relative.resolve(location).toUri().normalize();			
			
			// Path.toUri only adds the trailing slash when the directory exists, so it is re-added
			// here for a location that ends with a separator.
			if (location.endsWith(File.separator) && !locationURI.toString().endsWith("/")) {
				// a directory location needs the URI to end in a slash, e.g.
				// "file:/C:/temp/subdir/" not "file:/c:/temp/subdir"
				try {
					locationURI = new URI(locationURI.toString() + "/");
				} catch (URISyntaxException ex) {
					return uriProblem(locationURI.toString() + "/", ex);
				}
			}
			
		}

		return ResultOrProblems.of(locationURI);
	}

	
	/**
	 * Removes any fragment ('#...') from a file URI, so that it doesn't end up in
	 * the location that gets resolved against it.
	 * @param relativeTo
	 * @return a new URI with the fragment chopped off it
	 */
	private static URI removeFragment(URI relativeTo) {
		if (!relativeTo.getScheme().equals(FILE_SCHEME)) {
			return relativeTo;
		}
		if (Strings.isNullOrEmpty(relativeTo.getFragment())) {
			// nothing to do
			return relativeTo;
		}
		String uriString = relativeTo.toString();
		int fragmentStart = uriString.lastIndexOf('#');
		// At index 0 the substring would be empty, so the original URI is kept.
		if (fragmentStart > 0) {
			return URI.create(uriString.substring(0, fragmentStart));
		}
		return relativeTo;
	}
	
	/**
	 * Make a URI for a resource where we are expecting a directory. This appends a slash
	 * to the end of the location, so you can then simply call <code>resolve</code> on
	 * the URI and it will give you the correct file
	 * @param location
	 * @param relativeTo
	 * @return the absolute URI (file://...) or an "invalid because" problem
	 */
	public static ResultOrProblems<URI> directoryUriFromLocation(String location, URI relativeTo) {
		
		// The trailing slash makes a later resolve("x.csv") land inside the directory
		// ("out/x.csv") instead of replacing its last segment.
		if (!location.endsWith("/") && !location.endsWith(File.separator)) {
			location = location + "/";
		}
		
		return uriFromLocation(location, relativeTo);
	}
	
	
	/**
	 * If the location starts with "./" then we try to turn it into a URI relative to
	 * the specified location. If for some reason we encounter a problem, we just return
	 * the unchanged location.
	 * @param location
	 * @param relativeTo
	 * @return
	 */
	public static String makeRelativeToIfDotSlash(String location, URI relativeTo) {
		// Quotes are stripped only to test the prefix. On success the unquoted URI string is
		// returned; otherwise the original, possibly quoted, location comes back.
		String unquoted = TokenTypes.stripQuotes(location);
		if (unquoted.startsWith("./")) {
			 
			ResultOrProblems<URI> uri = uriFromLocation(unquoted, relativeTo);
			if (!uri.hasProblems()) {
				return uri.get().toString();
			}
		}
		return location;
	}

	
	private static ResultOrProblems<URI> uriProblem(String location, Throwable uriException) {
		ProblemPlaceholder uriContext = ProblemPlaceholder.of(URI.class, location);
		return ResultOrProblems.failed(Problem.error(StandardCodes.INVALID_BECAUSE, uriContext, uriException.getMessage())
				.withException(uriException)
				.affecting(uriContext));
	}
	
	
	public static boolean isFile(URI uri) {
		return FILE_SCHEME.equals(uri.getScheme());
	}

	public static boolean hasUriScheme(String location) {
		return PROTO_ISH.matcher(location).find();
	}
	
}
