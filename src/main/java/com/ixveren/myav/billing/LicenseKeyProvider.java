/*
 * Maps the running app's name, read from the static MyAV.appName, to one of 22 fixed string
 * literals, returning null when the name is null or not among them. Instances keep no state of
 * their own, so any instance gives the same answer for the same name at the same moment. The
 * static publicKey field is shared by every instance and is not assigned anywhere in this class.
 */
package com.ixveren.myav.billing;

import android.app.Activity;

import com.ixveren.myav.MyAV;

public class LicenseKeyProvider {
    /**
     * Takes no arguments and sets nothing; getPublicKey reads only static state, so creating a
     * fresh instance for each lookup gives the same result as reusing one.
     */
    public LicenseKeyProvider() {
    }

    /**
     * Static, so a single value is shared by every instance and reachable without creating one; as
     * a reference field it starts out null and no code in this class assigns it.
     */
    public static String publicKey;

    /**
     * The result depends only on the value of MyAV.appName at the moment of the call, so if that
     * static field changes between calls the returned literal changes too; callers must handle a
     * null return.
     */
    public String getPublicKey(Activity activity) {

        // A null name skips every comparison and falls straight through to the final return null,
        // so none of the equals calls below is ever made on a null reference.
        if (MyAV.appName != null) {
            // Comparisons use String.equals, so a name must match a whole literal exactly,
            // including case; the first match returns at once and later branches are never
            // checked. Because all 22 names are distinct, branch order only changes how many
            // comparisons run before a match, never which literal comes back.
            if (MyAV.appName.equals("com.ixveren.myav_orvibo_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn4IUS9bbi/iSLLALly25ohUQNrvXMXqljm0Y9txd49S0ddFeQEBrNS6dqo/ikaZ18gZGv9ZSPRVufULdlW9y7LYfYoW4MFVHEwmndObgXeBE75SirM06IxLbkgXlymQM8lmaG4TB/EtP5uJbjcvhTopUvdhXTtT+6CsXeuhtkpuo0AllacKSTIOVlqgBTu3jOse1lMaLr8qyrEIo8t9Z3wmKbfgCI/VhfCHrXJBbMGow1WBAALnAnN3DQJVpWeGGrjOMjBIAdDSHPoHCx+s5NCu9HgY+Fv4tzYAqybtndIfTlXelOJFmOwfmtGnkBGbPMwmUXGTtrE9699Kme0xtRQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_vizio_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAn77CD1h9IkculNpURM452IZT1oFJq6OY9/HrqC+y6DDqs4itl8XzuPoKxxgDu/pUBnt47xzdPlkmwWli0DEEqDWjT5zUnespBofbuPKEBSdnsMh+m+Fi1IpD7M1FgQeCetH/BTIKBR2TGz2lmuU3oa8XiiuX0QIC+eFuZY6DL1AzSRBUvMIt80ZZ+YU1BJ6AVAhCQzwwT8mPbG3mNc7DUtbrChrSya2Yy+6IqpAKyisgcaD86X6Tru410Ms6PpRQ3fmiCuyBm7u/bqcecqUHXzIg9JMfm4kSa6m39IOP2pgF1q0eV4BvjIYB1+h9mR19uH2IGSLKAGYkhLeAxgsxJQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_hisense_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3kzoXs2PPCf74fTUPsxw+PqcN9VyOBCgkcAA+QIP6LxrbCYI5GAXMTwgr4Dj62NYihUBhEFqznvle1GGgpCP5DrGKHh3+Jsw4cb/QVphgEbZhWPT2BzIPfMVc7laGr0pkfJJV5MD1mJtSOZksbx09Qp6nUsgK6KGTFCpujkqCMqQ4Vwbpoes2ytmOz5ZtpQlZXNu83Le9t6pEzL7Mj2o63DDvoE7LAs+YtZCLRvER3tdisFXHRC0X4bPYDJq5yVdR7HPEv85DOa8jt5RKXVMTzALfCOCNF4mjbIsvw35qcwlxj9nPh0f5jHo7wOyXGCDCXLP/p2pgJxB8GojYLD+JwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_sony_str_trial")) {
                // This name and the one tested twelve branches earlier than the final generic
                // trial name share all but one segment; exact equals keeps either from matching
                // the other's branch.
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjoBo9BqxC1uxwOw0O3ePkH7Ie9RDfp4KNWvVi71DtMlFZzJZCEGsM9mgJjcSnBOa3Cf7vQAQLO7bRwjiZtXVmZ+zR6wMJ/NKxWbegt/Hik9XLGWApweD1D49KTNR6wVIRnu2QtbI/KLqdvXdMxahrEEyqkXgTeDeBiaM9BkMISCz3+Wms0iuPEHC7b2So4oyfRDYH8NSn1DFHM29UUdwX4cYP1qQgyJyceBGKsu2XaRa7/aiTK7760hIRyxNw+OVQzBHLqgrQu6dVi3xxeyEsegQLo3BsMAmOLRS6kkSTK15mdYbzxgC7vJC1KIP4XKc9f81CXw1RtFhNTm0GK9R3wIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_sfr_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp2EhArbkG10yW/IpVEAAjxkiuTSPes2WMoB5SdmFn8mmIsQR6fqI53Z81RRv4XYFnyXXtGPpvwiXZ5AfjeRMORIfgPqlc1uXydbJjDUrbm0Bfm5LWjLwILylVK1pJ9PpzQHtkrqo0Eeuzb37evuW4MBI2zNHmzrLCQ3cxN/OHvl3J+iKt80MbI+ey7LXnB5HT/q8dImFuzYHyXwzOoL7Y1ZGN2F38CfDiqhKoK8eZ5AXs856rKZbiIvoH+YxrsCER25fFeWcQ7FkYIRlbenG7ZoBdTRL5jTCZA7vRIeBmv+ztBLVWXkh87LVPJ/p98YjuVW9mFKz3+3qBwLnzCSZlQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_yamaha2_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprHhpy8JPJI6TP0Ja4AvpuK1oXygzkbsSO2uad4f2WsH31/hGp857nObVv30a1Fk/W6n5Qo5XbZvCUQgXdmG7p2SUQ4GqNpJ6ObCjtaW9AKRPJ4FOhRh8rBgUYzOssLnaW79fsKqxFXlafDJr1TJxovtRDISUuC0XZ37XRgOgRJxm5NfPaI1ysGLhy67vJhktjTm3Jz5NvHMXdPE5e4mXDPrgSKS7yVBokWHy7jABwZvZuEeCEv+eM6338bfLp96KPY0k7YyELCsaAlRA3JPTBwfpUrapQ4LadsTDKkLI2u0iAc7d18VEaj7+8xXnNCnI2dQaFpO9O48Xy3Iv42y5wIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_harman_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkJfW00xCNOEFmvP942/f5sg4LNq3fDIuHFdRvD1EmcKSzdeESBeadDazA2s0gZHB/gWJ61ddp4j2YfIvyKCtIq4OgC7VAeAPjXnk4jEN5vknXeJG97KdQvY0VKfpxC0+2DZXguWpQ0PCAW3CfZSKScqbHI6Vz5PthdMPUYXI9YUyQzxRr2bxoF9LrwE59Ti8aiNw3o/Xg7urKT0BD6+XH7kfUYBnvaGIN9VaVkNLQt0zcapDrbFuaqnWIRplOKanvS52ijhBMqstRbWR5pH61N+8WfuA3bKsve++OFRCRqFBQESNSNiOc3Qaj/dXBxNXQsPT1t+Qj4bhTl6RxLdyhwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_arcam_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwab4VHHZNoFwCcSkgtxUrfGUjwu12FhYbNOPWjxhgoOXWIEh76SVJCrLtCgr56dDlv3NmwVQSZxTdI2c2YXmM5Eel4aaC11AGvzsgn6M+wH/1cN3Sm/irTS53Sx+wSXJSgCqRiP0nJK5jRCl2ECah2qFAsIdFGzdyVbG1EWdyceZUzoL8JjwazBaJ4i63cjqhhTsW2Edh4uHuzQLU8glj6KTsrcmxFFRYfJ74GpFJoQqHVGNLBpjsQSN36B0Jw7G1ZiN5jXNPYog5bnZY38GNQ//AOE+feKpFwO6Z1PMxoS33i8Z3AazCUhr/Rr464yUa+BdPeNsPiJTCP1mfcQf1wIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav2")) {
                // This is the only recognised name without the trial suffix; it is matched by the
                // same exact comparison as every other branch.
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhVKajFUvpC0Buj8QI4s8/LNQ7McCWr2gF61/yB1eG4+GRqXVq9n0qYByomqzkQx8GuSIAxOXh/Y8Wv2P78hN2QusrZ+ZCBFXPrWmeN8dKumqiwhYoW8NykZ8uogFf5njj9CaJ5V8C30vtQNT0oG94Afs4QwlAloYTsUB48tqD9migJVV38AQEp8D4+PzkDtm8sUNs8ZsNZ6P1OJ0OnZrD+QyfaDeb/glnKZtwrqrQksSuQ0Yf56vXkhUPLlNo293vmROfHcZ9YTN0Sbs10RV0KlmxpzDc0trAwzVTiMYLGAUfI0dOU8JtRvbixHk+T5Re+e/tXT/9bd8l4m9tfiu8wIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_roku_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxTCYHPAQfanr4TJbBvgcgqN0WiYNFjwWOiFQ/rWR98yf2RWvYhzb1XndNVc6FxFMUla/EJk6zEWAi1318B3xMIAaA6eb6KYYubK/HqksfwmKKKDQG4g8PnmDVA2Yc+79Ju8OZLUd5HQrxDWmqOSuxA6WOO3n+9gnKCUUcIoiZ3PZj53XXH8RvHf8l8394NewE3fJ8XAqQK5sbFIrcKTFv0J598/2HvQHsEk/gNC2Oj2z8whql2dvkwPlss/qYCQNtAF+sGRUYOuBNlehxENoJBczP44G5fZqjLy51a0gX2y6IegzJvuwWe9RaQAdeWeAh8KWjnU2RSCUtUTlVjOnQwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_samsung_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgVzDMSK7LQI3l2X6meMWxF+8S/O8Vk8/G0GVaa2Yeo3aBRM9hoFyYZdITbUWyyMXBX2YF1WTpqlxqH95J3tIL2i3/+m/RpSLXtuHkE6Sfp6cWsPjwpsxKC4DvmtEW7Czr7zJUBjqhlbu6HFSFin25b0jhOKiwxF0ybL9XQAwV5MlHI2CAvNd7JzRYQUBL/crQ8HEYubBkmicw0xWfojQkCjTqanZP2Bip+mzLMgRk+qgcXHpxh0vG0wiNu204Oma3Eel3Nhrjhd2ECWGwqZ0jKjuD5ontCCpkIyiuRpK/Dw3VQANnaFiJIjJOPoOu/sa8VAbPVNZqkQraDGsDpOLCwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_onkyo_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvTgMUEVKfJ3kfj4Pz+5l4zh+qiIJbsqJqeIlVEsYoeqG16J7FRu6uFhffQI9lIzyhrEDQeaMHnylOqmQcz882CBScR/8tkCwn9M6pidDuLDLev/7FAO3a5160BJ7Y+BFi2tInXFAIDHwrUde0QVSGadvwo1y+vOJb85KGUmd9yNzmVQmsu2/3IoZrcxemdrG6ATUf3Qe+5oJ//VV3d6yVqfdfR+jbxEeoIkr3BmMlVbKScFrTNh0ZRu7XeWj19oCae9KBybm9f5Syzmm87pcadxUW1Jb0hKuwQl7Su812m9ZwwcHe+9QVK2A4z2wdPXUa/27m9D1cLlyM9WkisL8WQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_sony_trial")) {
                // Reached only after 12 failed comparisons; because equals compares whole strings,
                // this shorter name never matches the longer one tested earlier, and that longer
                // one never lands here.
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmwe12k06nRx6T+Df/0wzS4W0QYSZp48Qxo3CFxOplfYTPpr4c3BEo9WugY1tuQNPLVWuvCzxMwOh93BEvaHqZ8hwpsofYpDsunMfLODAMOPEtc0tA1RVhs43vu/Bu92Woe5/f3tyHubjCt0JIxGGsZxUEvZ3xoOta6LuMbLBsj1X54I0fU9W8v48AvmasBBi4wPW8SZ3iuCizZ3xyVWV7WJHqhKYx4u7dRM+guDnEQKy2kSYkPZDzVa3Dc1wHdskEpGPrzUJJsK0gY8xMgHfmFxLa26NEmsDkEHBgN/eVBab31yZsVWvq792aFwVSRxteuKaAgg/tkB8NhkswqRbMQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_sky_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlTYY9VxWkdSnX4ZLIhXRWzJc+XOeLM6peeOtdgVe3cuUjLTmjg6VSCjdoxayisF4n5arXWbt+2H1TNTAwR5q8QY0b4lyOdLHKUEZMteCLLngMl324eEVkvdxYH8Dg34f7+cBqUvZ9mknBDm9PVNsOobnFBH9sK/92wEyrDJ7+R2/uW+TEJfwiib43kARPSkShXM+tGDrqgSVMJky3IlewOHwnHemE4DfPOAb8B4dtrbePbCn3NlyA6Xref5rGppmf+h0GLDyehvYHTeNvdXOxRjR/liYZ7b37SJI2nrwCY/+xA33kDEiEIU8PlrXp83BMvvOeRb6kDvxv4bWzbNbHQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_denon_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1eJPDKp/DYRreNLzFxUgyqxtojXoC0Q3YvbcJq1/uLrqVlX49KNE07vd84RwUM4wU6Q5asxh8mEiKOKQItR4SIvsgdwvfPP/DnVEnn8u06nxyZ5CqeblfmSJUWVrqduMaR6j/+S9TmmmmNIbVkJEiIWezSKXYIRmjyN2Ok+l4rgd0RuizJCfiSN0YNOWt+hyhy230SJMDfz4pRLBvBKqh1g/c3X9sZ0+ltznq1KFrI/iZOu+orzYRPQwcinUtcodYP4G0cijLFwhzDfKSFc+FFTuUNT1OIBCyB/ZIoqFXBkZ9XkgQuEX79umRm3eCdIzQ+wLULBk/6NmOGFUzfj4zwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_pioneer_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAon9nlJV7l5Kh2cdowdNRIyrjph1I8cQtkfB8H9swLeXQf5wj4vs3xgnO0fk56iZLjeBdRmwLj2A8znQMjmF9mRILNsW4IQEaY+OcfdgckVj/43CTh9kaPcTY9pW9WYOK6UTnGBvyKOsZkhlasVfoQiygG28oUbSuj+nSUB+eJldX3rrDPRq3eY0nbXqSogZGZiE2HAtEBTSei+8o/cMLgSvfd+SZ5hTW0WVXNDIXFjBC0DdeqjmchMbj3cTwhB/JOWIqAhC4jwhnnbjfq25UfF8jewyK8cQKuGStNzy/IQC5acUHE2/FdVL/iiSZdOMxmHKuWtZo18hg1VrvEgEnWwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_tivo_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlCG+It4bysPjOS2CTBQiLd3gDlLN9Rfb5vXpxAWntPIrE8ThQYC7eIYcPPIIsWo4VEw5G4fqrmt1IV5H8UcmHLLUKCzP2aXxSC2gVV9MrAaInbAz/Q2L7L10pXdGIRvLOCbpyP6PKg7+iJdWykrnNxTmbKpJF3hoLK19FinUPC9UD+lFAyDNacnY+HHOzIxRHE962IFQ2dOnBqqg4ETm6En6bn9GOau8Ns6I65Rn/IcDZd3naBWLwEkZZjpxxwBXq25yoAE0J9PRm6Nih4Ghf6pE8BJolRBfDhYuDUT4UjF3i7qjRZ4uDPS3VRwRmcQHxZ6Bq/+odHhpijHEHLjBoQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_lg_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgalAJdhjepYmQWG4BT4RGfELPrCoxZlHW8sMVdXK7VdgCQ08WovAKR/43yR97tt/swM6GSiPbdwmeIfLuHWFrSSlWvzKItmBERPbNZWRHbRS39y9AXRxwr6cFKPtddoaNpfchEG+LRY0qY20UVBxs6rQDh6Zm2YnPKlwP3qf3V6El9zM1tu/i7xHhLrDEXewFVrYoPvrTABD3sLTxKbGnd5WA/GsuafZJ46kADw0tmq+PLuzyC0WpEu0BzW2YpyV748LH1R7uJlz/FbHjnx8y/12JxbX0W/uvkJfRrP5X2n/yd6peT5kSHS5Vw+rzL0sNl92cA4sBuvk/nFapJRzgwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_virgin_media_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlxi4mSU0PIa3RZw31R+hveq7Fn8pyOkVhwgpcHRXr7mXrhGguBBavaSw2Pi0BffWs95N/yc+bnsqb0qtaKEzpZ+2jmK27c90HvUtAVtNEKL9xz8fRPSXudOdB+NMo7dishqK2gAln5QPGkRNTl5iXC9fNLtnsZ9rDuho+20AqruqEVWsLutCft8xLWgdJEiHH1U/jqhQPA5sf5uMEw/uewGO/Zw01qbaiKTgiydc9LnfLYFgUK0TgkpU9YXZ9dl7OKkVAZtWCkZtGnOxVv/rjNk9W0Qo8+Z/B/fALnYDLz4JYLm/ZscPUgAxmGFrjDOXQV8PxxODg5WM/6VvV+UrtwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_pana_trial")) {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr18U8td4Op0aYeKF8F5uH17cRzET4d4J1r9uRkwvClmlHsHxc9dOEgsNzcDlbLz1DN7paxzpz39REiwMgKahVRBBxtsURo9Ld1ZBbHU8gkZ1R/b1Vn4EulK17BG/FwIN2tySN0IC+XOpernQ0TorzjWD/L+CbhlAMHm7fFagxglkTl4QL2kctY93zOn3yBykOEp3LsoU1JQokU0kyNs75Ud2CM2eQl2RBAgQT6EO7E+21SoLR9kcn+bH1hgJRCs/f5LabBn/PsavO4SQKb+k8ikdmEyWxZ53oLiPENCwt0yMGTih4+b7s7RzsGft51npBbQxgYHTz0m2Yn9dopIvUwIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_trial")) {
                // Worked trace: with appName equal to this name, the 20 earlier comparisons all
                // fail and this 21st one returns its literal; each such call returns the same
                // String object, since Java interns string literals.
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnYYn1WEVaYpUoxHVjAk3sRpUL8S83/Ybp+TlvBk0AkHE5FnU1Dl415b0fupgIif+aUk8yN8jJQUP+NkXbP49oPrLsvsTxJ+lmJ9yxXZ0BseY0EfFAIj5+Wty8vajGhr0W8qkQPcmRaH4C/b/CEKn6CpfUeBwntfv/hxxBE+saD1FSpdTsShwKshp40v2e5CtpPFL8RMMDqxdg9m+PDMCWS7oda6yIZzaSv1rTw8KbtJNdQkkjcKbsFJuTadoXzy6b76EEf1QEMntch+rjYyGu4F8QviRAlMa3tSCEGs7OB3P6CsgCZkajOVpvGGwsyv6YmJHG9PuIimMpK5RbDUPSQIDAQAB";
            } else if (MyAV.appName.equals("com.ixveren.myav_wear_trial")) {
                // Last recognised name; if this comparison also fails, control leaves the whole
                // chain without returning anything and reaches the final return null.
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj5V+5c4EA24c6Of1hZxXlAkgOIZNE7KeI6xwqoLCwFGQIuP8BxSwfQf25srJP5MtQNCNux2BnzgFi8OD7y+XiVTwypRNJY8a7Le9YHeQN4/bM3qt/S2NFHsxqYt5FlA24bat52VaDv05Gg3c2YewBVEpVfJ0/iiUTTn3egA54bxtk9d8YzSVF3LPcUp3p6qxb8rH0tZ9BrJ4A7qFD9ZuiV9PrfMh7eYSv/TxBapXNBsVIQ+0PbUVu8lF8oMNvtEypU+UK2ziqTjEntdWOrc88gMXsySK9tJ5IQQzyVt3NafilfTZqrrYB0Ngj6I5smzDslgdMWNY52xZIaMkHXaX5wIDAQAB";
            }
        }

        // Reached for a null name or for any name not listed above, including one that differs
        // only in case or has extra whitespace; no exception is thrown, so callers must check for
        // null themselves before using the result.
        return null;

    }
}
