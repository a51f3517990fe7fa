/*
 * Holds learning-type codes; Spell, with value 1, is the only constant defined.
 */
package com.ixleto.cooke.shelf.model;

public class EnmWLearnType {
//WLearnType（01=看拼写听汉语，02=看汉语听拼写，03=音标对照记单词，04=短文听写测试背单词，05=语境学单词[作业修改和错题修正]）
	public final static int Spell=1;	//01=看拼写听汉语，02=看汉语听拼写，03=音标对照记单词，04=短文听写测试背单词，05=语境学单词[作业修改和错题修正]）
}
