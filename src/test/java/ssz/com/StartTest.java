package ssz.com;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void onlineStartListsCategoriesAndActivePackages() {
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.category_list);
		assertEquals(Arrays.asList("My Figures", "Basics", "Turns", "Styling", "Turn Pack (package)"), rows(list));
	}
}
