/*
 * Collects rewards login details, card number and PIN, sends them through the RewardsApi interface
 * declared in MainActivity, and prints the raw reply or the error message in the result view. The
 * Retrofit client is built again each time the view is created, with its endpoint read from a
 * string resource.
 */
package za.co.bravobex.adhawk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import za.co.bravobex.adhawk.R;
import za.co.bravobex.adhawk.activity.MainActivity;

/**
 * Rewards balance enquiry: posts the card details to the rewards API and shows the reply.
 */
public class RewardsFragment extends Fragment {

    private EditText username;
    private EditText password;
    private EditText cardNumber;
    private EditText pin;
    private TextView result;
    private MainActivity.RewardsApi api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        username = (EditText) rootView.findViewById(R.id.rewards_username);
        password = (EditText) rootView.findViewById(R.id.rewards_password);
        cardNumber = (EditText) rootView.findViewById(R.id.rewards_card_number);
        pin = (EditText) rootView.findViewById(R.id.rewards_pin);
        result = (TextView) rootView.findViewById(R.id.rewards_result);
        // Retrofit generates the interface's implementation; a call that takes a Callback returns
        // at once and reports its result later.
        api = new RestAdapter.Builder()
                .setEndpoint(getString(R.string.rewards_api_url))
                .build()
                .create(MainActivity.RewardsApi.class);

        rootView.findViewById(R.id.rewards_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the card number is checked; username, password and PIN may be sent empty.
                // An empty card number shows the message and sends no request.
                if (cardNumber.getText().toString().equals("")) {
                    result.setText(R.string.rewards_card_number_required);
                    return;
                }
                // Each tap sends its own request; on Android Retrofit runs the callback on the
                // main thread, so the handlers can set the view text directly.
                api.getRewardsPoints(username.getText().toString(), password.getText().toString(),
                        cardNumber.getText().toString(), pin.getText().toString(),
                        new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement jsonElement, Response response) {
                                // Shows the reply as JSON text; String.valueOf prints "null" when
                                // the body gave no element.
                                result.setText(String.valueOf(jsonElement));
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Network, HTTP and conversion failures all end here, and their
                                // message text is shown as it is.
                                result.setText(error.getMessage());
                            }
                        });
            }
        });
        return rootView;
    }
}
