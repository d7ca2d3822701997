/*
 * Asks a lookup service for the device's country code and trial status. A device identifier is
 * posted to MyAV.countryHost, and the reply is scanned with regular expressions for an Exp and a
 * CountryCode element. Results go into MyAV fields and the UserInfo preferences, and any exception
 * is caught and printed. A trial marked expired, here or earlier, leads to a BillingChecker being
 * created.
 */
package com.ixveren.myav.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixveren.myav.MyAV;
import com.ixveren.myav.billing.BillingChecker;
import com.ixveren.myav.util.RegexMatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CountryCodeFetcher {
	String countryCode=null;

	public void fetchCountryCode(Activity mCxt, Context ctx){
		System.out.println("LCC=== STARTING");
		List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
		String neat_dev="";
		String shortdevicemac="";
		String shortproduct="";
		if(MyAV.deviceProduct!=null && MyAV.deviceProduct.length()>2){
			// Keeps the second half of the value; for example, "abcdef" gives "def", and odd
			// lengths round the cut down, so "abcdefg" gives "defg". Values of two characters or
			// fewer leave it empty.
			int len= MyAV.deviceProduct.length()/2;
			shortproduct= MyAV.deviceProduct.substring(len);
		}
		if(MyAV.deviceMac!=null && MyAV.deviceMac.length()>2){
			int len= MyAV.deviceMac.length()/2;
			shortdevicemac=MyAV.deviceMac.substring(len);
		}
		System.out.println("LCC=== STARTING  shortdevicemac="+MyAV.deviceMac+" short shortdevicemac="+shortdevicemac );

		if( MyAV.deviceModel !=null){

			String neat_dev_one= (MyAV.deviceModel != null ? MyAV.deviceModel+"-"+shortproduct+"-"+shortdevicemac+" " : "");
			// Example: model "X 1", product half "def" and MAC half "E:F" build "X 1-def-E:F ",
			// which becomes "X1-def-EF" once spaces, double quotes, apostrophes and colons are
			// stripped.
			neat_dev_one=neat_dev_one.replace(" ", "");
			neat_dev_one=neat_dev_one.replace("\"", "");
			neat_dev_one=neat_dev_one.replace("'", "");
			neat_dev_one=neat_dev_one.replace(":", "");

			neat_dev=neat_dev_one;


		}
		// With no model, the value ends in a bare "-".
		nameValuePairs.add(new BasicNameValuePair("android_id",MyAV.androidId+"-"+neat_dev));

		HttpParams myparams = new BasicHttpParams();
		// Three-second connect and read timeouts bound how long start-up waits when the host
		// cannot be reached.
		HttpConnectionParams.setConnectionTimeout(myparams, 3000);
		HttpConnectionParams.setSoTimeout(myparams, 3000);

		try { 
			HttpClient mhttpclient = new DefaultHttpClient(myparams);

			String api_addr="http://" + MyAV.countryHost + "/countrylook.asp";
			HttpPost myPost = new HttpPost(api_addr);
			myPost.setParams(myparams);

			if(nameValuePairs != null){
				myPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			HttpResponse myAvApiResponse = mhttpclient.execute(myPost);

			String billingstatus= EntityUtils.toString(myAvApiResponse.getEntity());

			if(billingstatus!=null){
				RegexMatcher Regexm= new RegexMatcher();
				// The lookbehind and lookahead match exactly three characters between the Exp
				// tags, so only "EXP" takes the branch below, and only for editions that contain
				// "trial" but not "test".
				String status= Regexm.findMatch("(?<=<Exp>)...(?=</Exp>)",billingstatus);
				System.out.println("LCC===BILLING"+billingstatus  );
				if(status!=null && MyAV.appEdition!=null &&  MyAV.appEdition.contains("trial") && !MyAV.appEdition.contains("test") && status.equals("EXP")){
					MyAV.trialExpired=true; //trial has expired
					MyAV.trialVersion=999;
					// installTime is zeroed in memory only; of these values, just TRIALVERSION is
					// persisted.
					MyAV.installTime=0;
					SharedPreferences settings = mCxt.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putInt("TRIALVERSION", MyAV.trialVersion);
					prefEditor.commit();
				}

				// Exactly two characters must sit between the CountryCode tags; with no match, the
				// previous MyAV.countryCode and the stored preference are kept.
				countryCode=new RegexMatcher().findMatch("(?<=<CountryCode>)..(?=</CountryCode>)",billingstatus );
				if(countryCode!=null){
					MyAV.countryCode=countryCode;
					SharedPreferences settings = mCxt.getSharedPreferences("UserInfo", 0);
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putString("COUNTRYCODE", MyAV.countryCode);

					prefEditor.commit();
					System.out.println("COUNTRYCODE==="+MyAV.countryCode  );


				}
				System.out.println("LCC=== countryCode"+countryCode  );


			}					
		} 
		catch (Exception e1) {
			e1.printStackTrace();}

		if(MyAV.trialExpired){
			new BillingChecker(mCxt, ctx, false);
		}
		System.out.println("LCC=== ENDING");
	}
}
