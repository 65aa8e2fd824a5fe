package ssz.com;

import android.widget.ListView;

import org.junit.Test;

/**
 * The start: the host's part only. The base class starts the content server stand-in and points
 * the app at it; this launches SplashScreen, lets the clip end and the main looper run, and prints
 * the category screen's rows. Run with: mvn -B -q test -Dtest=StartExample -Dtests.quiet=false
 */
public class StartExample extends AppTestBase {

	@Test
	public void printCategoryScreen() {
		MainActivity main = start();
		System.out.println("Category screen:");
		for (String row : rows((ListView) main.findViewById(R.id.category_list))) {
			System.out.println("  " + row);
		}
	}
}
