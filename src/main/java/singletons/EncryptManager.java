/*
 * Builds AES ciphers keyed per figure: EncryptInit and DecryptInit look up the figure's stored key
 * string, convert it to key bytes, and initialise a new Cipher with the shared transformation and
 * IV, so data written through one reads back through the other. GenerateKeyString makes a fresh
 * key in string form. One lazily created instance holds the settings that every call uses.
 */
package singletons;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import models.DeviceFigure;

import utils.EncryptUtil;

public class EncryptManager
{
    private static EncryptManager mInstance = null; 
    private String algorithm;
    private String transformation;
    /**
     * CBC needs this to be 16 bytes, the AES block size, or cipher init throws
     * InvalidAlgorithmParameterException.
     */
    private byte[] iv;


    public byte[] getIv() { return iv; }

    /**
     * Stores the given array itself, so later changes to it affect every cipher built afterwards
     * on the shared instance.
     */
    public void setIv(byte[] iv) { this.iv = iv; } 
	
	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getTransformation() {
		return transformation;
	}

	public void setTransformation(String transformation) {
		this.transformation = transformation;
	}

    private EncryptManager() 
	{
        byte[] ivBytes = new byte[16];
        // fixed IV: 0, 1, 2, ... 15
        ivBytes[ 1 ] = 1;
        ivBytes[ 2 ] = 2; 
        ivBytes[ 3 ] = 3;
        ivBytes[ 4 ] = 4;
        ivBytes[ 5 ] = 5;
        ivBytes[ 6 ] = 6;
        ivBytes[ 7 ] = 7;
        ivBytes[ 8 ] = 8;
        ivBytes[ 9 ] = 9;
        ivBytes[ 10 ] = 10;
        ivBytes[ 11 ] = 11;
        ivBytes[ 12 ] = 12;
        ivBytes[ 13 ] = 13;
        ivBytes[ 14 ] = 14;
        ivBytes[ 15 ] = 15;
        this.setIv(ivBytes);
        // The key spec is built from algorithm and the Cipher from transformation, so both must
        // name the same cipher.
        this.setTransformation( "AES/CBC/PKCS5Padding" );
        this.setAlgorithm( "AES" );
    }

    /**
     * synchronized so two threads cannot both see null and build separate instances.
     */
    public static synchronized EncryptManager getInstance()
	{
        if (mInstance == null) 
		    mInstance = new EncryptManager();
        return mInstance;
    }

    public Cipher EncryptInit( String figureName ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        DeviceFigure currentDF = DeviceFigure.getDeviceFigureByFigureName( figureName );
        String encryptedKeyString = currentDF.getEncryptkey( );
        byte [] decKeyBytes = EncryptUtil.getByteArrayFromString( encryptedKeyString );
        // For AES, init below rejects key bytes that are not 16, 24 or 32 long with
        // InvalidKeyException.
        SecretKey key = new SecretKeySpec( decKeyBytes, algorithm );
        AlgorithmParameterSpec paramSpec = new IvParameterSpec( iv );
        // A fresh Cipher per call, since a Cipher keeps state between calls and each caller needs
        // its own.
        Cipher ecipher = Cipher.getInstance( transformation );
        ecipher.init( Cipher.ENCRYPT_MODE, key, paramSpec  );
        return ecipher;
    }

    public Cipher DecryptInit( String figureName ) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        DeviceFigure df = DeviceFigure.getDeviceFigureByFigureName( figureName );
        String encryptedKeyString = df.getEncryptkey( );
        byte [] decKeyBytes = EncryptUtil.getByteArrayFromString( encryptedKeyString );
        SecretKey key = new SecretKeySpec( decKeyBytes, algorithm );
        AlgorithmParameterSpec paramSpec = new IvParameterSpec( iv );
        Cipher dcipher = Cipher.getInstance( transformation );
        dcipher.init( Cipher.DECRYPT_MODE, key, paramSpec  );
        return dcipher;
    }

    public String GenerateKeyString( ) throws NoSuchAlgorithmException
    {
        // Without an init call the key size is the provider's default.
        KeyGenerator keyGenerator = KeyGenerator.getInstance( algorithm );
        SecretKey key = keyGenerator.generateKey( );
        byte[] encryptByteArray = key.getEncoded();
        return EncryptUtil.getStringFromByteArray( encryptByteArray );
    }
    
}
