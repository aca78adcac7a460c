import java.util.Arrays;
import java.util.List;

import com.dormelio.wsfix.WSFix;

/** Starts WSFix with its report on stderr, waits a moment, then prints what it keeps. */
public class Example
{
	/** Runs the example over the JNLP file that jnlpx.origFilenameArg names. */
	public static void main(String[] args)
		throws Exception
	{
		WSFix fixer = new WSFix(true);
		// The JARs are read on other threads, so wait before looking at what was kept.
		Thread.sleep(1000);
		List<Object> kept = fixer.getSignerInfo();
		synchronized (kept)
		{
			for (Object info : kept)
			{
				// Signer arrays print element by element rather than as an array reference.
				System.out.println(info instanceof Object[] ? Arrays.toString((Object[]) info) : info);
			}
		}
	}
}
