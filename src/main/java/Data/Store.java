package Data;

import java.util.ArrayList;
import java.util.List;

import Converters.Text;

/**
 * What the current view shows: its part of the log (period, null for all of it), its damage
 * events, groups and players, and its title.
 */
public final class Store extends Period {
	public Extra.Period period;
	public List entries = new ArrayList();
	public List groups = new ArrayList();
	public List players = new ArrayList();
	public Text titleText = new Text("");
	public Text subtitleText = new Text("");
}
