package uulm.teamname.marvelous.server.args;

import com.beust.jcommander.IStringConverter;

import java.io.File;

/**
 * 
 * Used by JCommander to convert a file path string to a File object.<br>e.g.
 * <br>{@code @Parameter(names = {"-user_path", "-u"}, converter = FileConverter.class)}
 *
 */
public class FileConverter implements IStringConverter<File> {

	/**
	 * Converts a string containing the path of a File to a File instance.
	 */
	@Override
	public File convert(String value) {
		// No existence or access check happens here; the path string is only wrapped as given.
		return new File(value);
	}
	
}
