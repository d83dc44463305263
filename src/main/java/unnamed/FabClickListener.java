package unnamed;

import com.robertlevonyan.views.customfloatingactionbutton.CustomFloatingActionButton;

/**
 * Click listener of the editor's floating buttons.
 */
public interface FabClickListener extends CustomFloatingActionButton.OnFabClickListener {
}
