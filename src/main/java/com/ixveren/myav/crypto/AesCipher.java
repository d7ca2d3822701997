/*
 * Runs AES cipher operations in two ways: cipherBytes transforms a whole byte array in one doFinal
 * call, with the transformation, algorithm and IV charset chosen by the caller, while cryptFile
 * streams an asset or a file through AES/CBC/PKCS5Padding into an output file in 1024-byte chunks.
 * Both zero-pad the text key to 32 bytes and map the boolean flag to encrypt (true) or decrypt
 * (false).
 */
package com.ixveren.myav.crypto;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	public byte[] cipherBytes (
							  byte[] byteArray, 
							  String password, 
							  String initVector,
							  boolean cipherDirection,
							  String cipherCharset,
							  String transformation,
							  String algorithm) 
											  throws 
											  		UnsupportedEncodingException,
											  		InvalidAlgorithmParameterException,
											  		InvalidKeyException,
											  		NoSuchAlgorithmException,
											  		BadPaddingException,
											  		IllegalBlockSizeException,
											  		NoSuchPaddingException 
	{
		
		//Key bytes, zero-padded to 32 bytes
		
		byte[] rawKey = new byte[32];
		// Copies the password's bytes in the platform default charset, so a 5-byte password fills
		// rawKey[0..4] and leaves 27 zero bytes; more than 32 bytes throws
		// ArrayIndexOutOfBoundsException.
		for(int i=0; i<password.getBytes().length; ++i){
			rawKey[i]=password.getBytes()[i];
		}
		
		int cipherDir = 0;
		if ( cipherDirection == false){
			cipherDir = Cipher.DECRYPT_MODE;
		} else {
			cipherDir = Cipher.ENCRYPT_MODE;
		}
		
		Cipher cipher = Cipher.getInstance(transformation);
		
		// A null charset encodes the IV with the platform default; for a CBC transformation the
		// encoded IV must be one block long, or init throws InvalidAlgorithmParameterException.
		if ( cipherCharset == null ){
			cipher.init(cipherDir, new SecretKeySpec(rawKey, algorithm), new IvParameterSpec(initVector.getBytes()));
		} else {
			cipher.init(cipherDir, new SecretKeySpec(rawKey, algorithm), new IvParameterSpec(initVector.getBytes(cipherCharset)));
		
		}
		
		// Processes the whole input at once, so it must fit in memory; with a padded
		// transformation, decrypting altered data or using the wrong key can throw
		// BadPaddingException to the caller.
		return cipher.doFinal(byteArray);
	}
	
	/*
	 Encrypts or decrypts an asset or a file into outfile with AES/CBC/PKCS5Padding
	 */
	
	public void cryptFile(Activity generalActivity, String inAsset, String infile, String outfile, String keyin, String initVector, boolean encryptMode){
	
		byte[] skey = new byte[32];
		for(int i=0; i<keyin.getBytes().length; ++i){
			skey[i]=keyin.getBytes()[i];
		}
		
		InputStream fin = null;
		FileOutputStream out = null;
		
		try {
			
			if ( inAsset != null ){
				fin = generalActivity.getAssets().open(inAsset);
			} else {
				fin = new FileInputStream(infile);
			}
			
			File fout = new File(outfile);
			// The output file is created or truncated before the cipher is set up, so a failed
			// init still leaves an empty outfile behind.
			out = new FileOutputStream(fout);
			
			Cipher ccipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			int cipherDir = 0;
			
			if ( encryptMode == false){
				cipherDir = Cipher.DECRYPT_MODE;
			} else {
				cipherDir = Cipher.ENCRYPT_MODE;
			}
			
			SecretKeySpec actKeySpec = new SecretKeySpec(skey,"AES");
			
			ccipher.init(cipherDir,actKeySpec,new IvParameterSpec(initVector.getBytes()));
			int read;
	        byte[] buffer = new byte[1024];
	        read = fin.read(buffer);
	        
	        // update emits only whole processed blocks and holds back the rest; doFinal then emits
	        // the last block, adding padding on encrypt or stripping it on decrypt.
	        while(read >= 0) {
	            out.write(ccipher.update(buffer, 0, read)); // write each processed chunk
	            read = fin.read(buffer);
	        }
	        out.write(ccipher.doFinal());
	        out.flush();
			
		} catch (IOException e){
			System.out.println("ENCRYPT== ERROR IO"+e);
			e.printStackTrace();	
		} catch ( Exception e ){
			System.out.println("ENCRYPT== ERROR IO"+e);
			e.printStackTrace();
		} finally {
			try {
				if ( out != null ){
					out.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}
			try {
				if ( fin != null ){
					fin.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}

}
