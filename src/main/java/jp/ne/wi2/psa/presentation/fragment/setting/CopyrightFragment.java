package jp.ne.wi2.psa.presentation.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.databinding.FragmentAboutAppBinding;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * The licences and credits screen the menu opens: the open-source software the app carries, with
 * a back button.
 */
public class CopyrightFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself, so attaching here would add it twice.
        FragmentAboutAppBinding binding = FragmentAboutAppBinding.inflate(inflater, container, false);
        binding.notificationDetailTitleLabel.setText(R.string.copyright_title);
        binding.contentText.setText(R.string.copyright_text);
        binding.backButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        return binding.getRoot();
    }
}
